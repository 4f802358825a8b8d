/*
 * Names the actions on a resource; getName returns the constant's exact name, such as PIN.
 */
package de.braretix.connect.api.common.model;

public enum ResourceAction implements Action
{
    READ,
    DELETE,
    COMMENT,
    CREATE,
    LIKE,
    UNLIKE,
    EDIT,
    PIN;

    @Override
    public String getName()
    {
        return name();
    }
}
