/*
 * Actions on individual items. Each name equals its constant name, and none has a component type.
 * Only LIKE_SUBSCRIBE_READ passes true and counts as a read action.
 */
package de.braretix.onx.common.shared.model.action;

import de.braretix.onx.common.shared.model.component.ComponentType;

public enum StaticItemAction implements Action

{
    LIKE_SUBSCRIBE,

    UNLIKE_UNSUBSCRIBE,

    LIKE_SUBSCRIBE_READ(true);

    private final boolean _readAction;

    /**
     * Defaults the read flag to false for the bare constants.
     */
    StaticItemAction()
    {
        this(false);
    }

    StaticItemAction(boolean readAction)
    {
        _readAction = readAction;
    }

    @Override
    public String getName()
    {
        return name();
    }

    @Override
    public ComponentType getComponentType()
    {
        return null;
    }

    @Override
    public boolean isReadAction()
    {
        return _readAction;
    }

}
