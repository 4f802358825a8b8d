/*
 * Permission-scheme actions. isReadAction returns false for all three, including READ, and the
 * component type comes from the interface default.
 */
package de.braretix.onx.common.shared.model.action;

public enum StaticPermissionAction implements Action
{
    // Actions for permission schemes
    READ,

    WRITE,

    MANAGE;

    @Override
    public boolean isReadAction()
    {
        return false;
    }

    @Override
    public String getName()
    {
        return name();
    }
}
