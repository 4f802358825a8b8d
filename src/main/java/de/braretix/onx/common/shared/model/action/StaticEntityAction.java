/*
 * Fixed set of actions on entities and events, typed as EntityAction. Each constant carries only a
 * read flag, which defaults to false through the no-argument constructor. Only ENTITY_READ_DETAILS
 * and ENTITY_READ_PRIVATE are flagged as read actions. None is tied to a component, and each name
 * equals its constant name.
 */
package de.braretix.onx.common.shared.model.action;

import de.braretix.onx.common.shared.model.component.ComponentType;

public enum StaticEntityAction implements EntityAction
{
    ENTITY_READ_DETAILS(true),

    ENTITY_READ_PRIVATE(true),

    ENTITY_MODIFY,

    ENTITY_MODIFY_TITLE,

    ENTITY_INVITE,

    ENTITY_JOIN,

    ENTITY_JOIN_REQUEST,

    ENTITY_REMOVE_JOIN_REQUEST,

    ENTITY_LEAVE,

    ENTITY_DELETE,

    ENTITY_MAKE_ADMIN,

    ENTITY_MAKE_COADMIN,

    ENTITY_MANAGE_MEMBER,

    ENTITY_DELETE_COADMIN,

    ENTITY_EDIT_IMAGE,

    ENTITY_ACCEPT_INVITE,

    ENTITY_SEND_NEWSLETTER,

    ENTITY_SEND_FEEDBACK,

    ENTITY_EXPORT_MEMBERS,

    ENTITY_MEMBER_ADD_TO_INVITEE_LIST,

    ENTITY_MOVE_COMPONENTS,

    ENTITY_ENABLE_COMPONENTS,

    // versioning actions
    ENTITY_VERSION_REVIEW,

    ENTITY_BECOME_VERSION_REVIEWER,

    ENTITY_BECOME_VERSION_AUTHOR,

    @Deprecated
    ENTITY_VERSION_EDIT_DRAFT,

    ENTITY_VERSION_DELETE_VERSION,

    ENTITY_RECOMMEND,

    ENTITY_RECOMMEND_AS_TASK,

    ENTITY_MEMBER_ADD_TO_RECOMMEND_LIST,

    ENTITY_SELECT_HTML_CONTENT,

    ENTITY_ARCHIVE,

    ENTITY_MODIFY_TAB_SETTINGS,

    EVENT_INVITE,

    EVENT_ATTEND,

    EVENT_DONT_ATTEND,

    EVENT_MAYBE_ATTEND;

    /**
     * Set once per constant. It is true only where the constant passes true.
     */
    private final boolean _readAction;

    /**
     * Delegates with false, so every constant without an argument counts as a non-read action.
     */
    StaticEntityAction()
    {
        this(false);
    }

    StaticEntityAction(boolean readAction)
    {
        _readAction = readAction;
    }

    @Override
    public String getName()
    {
        return name();
    }

    /**
     * Always null, because entity actions are not scoped to a component.
     */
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
