/*
 * Maps each component type to a CSS class string. It is a stateless singleton, so callers pass
 * INSTANCE to ComponentType.accept. Several types share a class: the random-member and admin lists
 * both give user-list, and all four raw editors give raw-editor, so a class alone does not
 * identify the type. Only the child-entities case builds its result from data, the entity type's
 * name.
 */
package de.braretix.onx.common.shared.model.component;

import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

public enum CssClassComponentTypeVisitor implements ComponentTypeVisitor<String> {
    INSTANCE;

    /**
     * Class names returned by more than one visit method, except CONTACTS, which only
     * visitProfileFriends returns.
     */
    private static final String USER_LIST = "user-list";
    private static final String CONTACTS = "contacts";
    private static final String RAW_EDITOR = "raw-editor";

    /**
     * Trims, lower-cases with the default locale, then turns each underscore and space into a
     * hyphen; e.g. " Sub_Group X" becomes "sub-group-x".
     */
    @Nonnull
    private static String toCssString(@Nonnull String name) {
        return name.trim().toLowerCase().replaceAll("_", "-").replaceAll(" ", "-");
    }

    @Override
    public String visitAlbum() {
        return "images";
    }

    @Override
    public String visitDocument() {
        return "documents";
    }

    @Override
    public String visitVideolink() {
        return "videos";
    }

    /**
     * Returns two space-separated classes, a common one plus one specific to the entity type; e.g.
     * an entity type named SUB_GROUP gives "child-entities sub-group".
     */
    @Override
    public String visitChildEntities(EntityType entityType) {
        return "child-entities " + toCssString(entityType.getName());
    }

    @Override
    public String visitWorkstream() {
        return "workstream";
    }

    @Override
    public String visitProfileFriends() {
        return CONTACTS;
    }

    @Override
    public String visitLogo() {
        return "image";
    }

    @Override
    public String visitCalendarSheet() {
        return "calendar";
    }

    @Override
    public String visitRandomMembers() {
        return USER_LIST;
    }

    @Override
    public String visitAdminList() {
        return USER_LIST;
    }

    @Override
    public String visitWikiEditor() {
        return "wiki-editor";
    }

    @Override
    public String visitInfoWidget() {
        return "info";
    }

    @Override
    public String visitSurvey() {
        return "survey";
    }

    @Override
    public String visitRawEditor1() {
        return RAW_EDITOR;
    }

    @Override
    public String visitRawEditor2() {
        return RAW_EDITOR;
    }

    @Override
    public String visitRawEditor3() {
        return RAW_EDITOR;
    }

    @Override
    public String visitRawEditor4() {
        return RAW_EDITOR;
    }

    @Override
    public String visitMultiWiki() {
        return "multi-wiki";
    }

    @Override
    public String visitHierarchy() {
        return "entity-tree";
    }

    @Override
    public String visitContentButtons() {
        return "content-buttons";
    }

    @Nonnull
    @Override
    public String visitTopNews() {
        return "top-news";
    }

    /**
     * Yields no class name for this type.
     */
    @Override
    public String visitTempDocument() {
        return "";
    }
}
