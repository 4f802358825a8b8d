/*
 * Fixed set of actions, each carrying an optional StaticComponentType and a read flag. Every
 * shorter constructor delegates to the two-argument one. A missing component becomes null and a
 * missing flag becomes false, so a bare constant such as PERSON_EDIT is an unscoped, non-read
 * action. The action name is always the constant's own name.
 */
package de.braretix.onx.common.shared.model.action;

import de.braretix.onx.common.shared.model.component.StaticComponentType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum StaticAction implements Action
{
    PERSON_ADD_CONTACT,

    PERSON_REMOVE_CONTACT,

    PERSON_REMOVE_INVITATION,

    PERSON_EDIT,

    PERSON_EDIT_IMAGE,

    PERSON_DELETE,

    PERSON_BLOCK,

    PERSON_ACTIVATE,

    PROFILE_MODIFY_ACCOUNT_SETTINGS,

    PROFILE_GET_ALL_IDS,

    PROFILE_IMPORT,

    PROFILE_EDIT_ATTRIBUTES_CONFIG,

    CHECK_IS_EMAIL_REGISTERED,

    /**
     * Takes the boolean-only constructor: it is flagged as a read action but has no component
     * type.
     */
    CONVERSATION_READ(true),

    CONVERSATION_CREATE,

    CONVERSATION_MODIFY,

    CONVERSATION_DELETE,

    CHAT_MESSAGE_DELETE,

    CONNECT_USE,

    /**
     * Takes the component-only constructor: it is scoped to ALBUMS and is not a read action.
     */
    ALBUM_CREATE(StaticComponentType.ALBUMS),

    /**
     * Takes both arguments: it is scoped to ALBUMS and flagged as a read action, the same pattern
     * used by WIKI_READ, DOCUMENT_READ and SURVEY_READ.
     */
    ALBUM_READ(StaticComponentType.ALBUMS, true),

    ALBUM_UPDATE(StaticComponentType.ALBUMS),

    ALBUM_DELETE(StaticComponentType.ALBUMS),

    ALBUM_SHOW_ACTIONS(StaticComponentType.ALBUMS),

    WIKI_DELETE(StaticComponentType.WIKI_EDITOR),

    WIKI_READ_VERSIONS(StaticComponentType.WIKI_EDITOR),

    WIKI_READ_BACKUP(StaticComponentType.WIKI_EDITOR),

    WIKI_READ_BACKUP_TEASER(StaticComponentType.WIKI_EDITOR),

    WIKI_READ(StaticComponentType.WIKI_EDITOR, true),

    WIKI_SAVE(StaticComponentType.WIKI_EDITOR),

    DOCUMENT_CREATE(StaticComponentType.DOCUMENT),

    DOCUMENT_READ(StaticComponentType.DOCUMENT, true),

    DOCUMENT_MODIFY(StaticComponentType.DOCUMENT),

    DOCUMENT_DELETE(StaticComponentType.DOCUMENT),

    DOCUMENT_VERSION_CREATE(StaticComponentType.DOCUMENT),

    DOCUMENT_VERSION_READ(StaticComponentType.DOCUMENT),

    DOCUMENT_VERSION_DELETE(StaticComponentType.DOCUMENT),

    DOCUMENT_SHOW_ACTIONS(StaticComponentType.DOCUMENT),

    COMMENT_CREATE,

    COMMENT_EDIT,

    COMMENT_DELETE,

    COMMENTS_READ(true),

    SURVEY_CREATE(StaticComponentType.SURVEY),

    SURVEY_DELETE(StaticComponentType.SURVEY),

    SURVEY_UPDATE(StaticComponentType.SURVEY),

    SURVEY_READ(StaticComponentType.SURVEY, true),

    SURVEY_PARTICIPATE(StaticComponentType.SURVEY),

    SURVEY_CHANGE_OWN_GIVEN_ANSWER(StaticComponentType.SURVEY),

    SURVEY_READ_RESULT(StaticComponentType.SURVEY),

    WORKSTREAM_READ(StaticComponentType.WORKSTREAM, true),

    WORKSTREAM_POST(StaticComponentType.WORKSTREAM),

    WORKSTREAM_DELETE(StaticComponentType.WORKSTREAM),

    WORKSTREAM_EDIT(StaticComponentType.WORKSTREAM),
    WORKSTREAM_PIN(StaticComponentType.WORKSTREAM),
    WORKSTREAM_FORCE_SUBSCRIPTION_MAIL(StaticComponentType.WORKSTREAM),

    VIDEOLINK_READ(StaticComponentType.VIDEOLINK, true),

    VIDEOLINK_CREATE(StaticComponentType.VIDEOLINK),

    VIDEOLINK_DELETE(StaticComponentType.VIDEOLINK),

    VIDEOLINK_UPDATE(StaticComponentType.VIDEOLINK),

    VIDEOLINK_SHOW_ACTIONS(StaticComponentType.VIDEOLINK),

    RAWEDITOR_READ(true),

    RAWEDITOR_WRITE,

    ADMIN_SYSTEM_ADMINISTRATION,

    ADMIN_MODIFY_DEFAULT_DESIGN,

    ADMIN_PERSON_DELETE_WITHOUT_PASSWORD,

    ADMIN_CSV_EXPORT,

    ADMIN_EXPORT_MEMBER_GROUPS,

    ADMIN_KAFKA_ADMIN,

    ADMIN_MANAGE_TENANTS,

    ADMIN_SEARCH_REINDEX,

    ADMIN_SEARCH_LTR_ADMIN,

    ADMIN_VISIBILITY_REINDEX,

    ADMIN_FLUSH_CACHE,

    ADMIN_RELOAD_CONFIG,

    ADMIN_SYNC_JABBER_CONTACTS,

    ADMIN_IMPORT_EXTERNAL_PERSONS,

    ADMIN_MIGRATE_NOTIFICATIONS,

    MULTI_WIKI_READ(StaticComponentType.MULTI_WIKI, true),

    MULTI_WIKI_SAVE(StaticComponentType.MULTI_WIKI),

    MULTI_WIKI_READ_WITHOUT_ENTITY_CHECK,

    MULTI_WIKI_VIEW_AS_ROLE,

    ADMIN_SUPEROPERTY_SETTINGS_EDIT,

    SEE_HIDDEN_ROLES(true),

    SEARCH_FILTER_BY_BLOCK_STATUS,

    SEARCH_USE_LTR,

    SUGGEST_USE_LTR,

    BECOME_USER;

    /**
     * Null for actions declared without a component type; getComponentType returns it unchanged.
     */
    private final StaticComponentType _componentType;

    /**
     * True only for constants declared with a true argument, for example CONVERSATION_READ,
     * ALBUM_READ or SEE_HIDDEN_ROLES.
     */
    private final boolean _readAction;

    /**
     * This is the only constructor that assigns the fields. Each other constructor reaches it with
     * defaults filled in.
     */
    StaticAction(@Nullable StaticComponentType componentType, boolean readAction)
    {
        _componentType = componentType;
        _readAction = readAction;
    }

    /**
     * Used by bare constants: null component and false read flag.
     */
    StaticAction()
    {
        this(null, false);
    }

    /**
     * Used by constants such as COMMENTS_READ(true): read flag set, no component.
     */
    StaticAction(boolean readAction)
    {
        this(null, readAction);
    }

    /**
     * Used by constants such as WIKI_SAVE(WIKI_EDITOR): component set, read flag false.
     */
    StaticAction(@Nonnull StaticComponentType componentType)
    {
        this(componentType, false);
    }

    /**
     * Overrides the interface default of null so that component-scoped constants report their
     * type.
     */
    @Override
    public StaticComponentType getComponentType()
    {
        return _componentType;
    }

    @Override
    public boolean isReadAction()
    {
        return _readAction;
    }

    /**
     * Renaming a constant changes this returned name string.
     */
    @Override
    public String getName()
    {
        return name();
    }
}
