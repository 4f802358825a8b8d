/*
 * Visitor over every component type. Each StaticComponentType constant calls its own parameterless
 * method, while a dynamic child-entities type calls visitChildEntities. Adding a method here
 * forces every implementation, such as CssClassComponentTypeVisitor and
 * DefaultComponentTypeVisitor, to handle it.
 */
package de.braretix.onx.common.shared.model.component;

import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

public interface ComponentTypeVisitor<R> {

    @Nonnull
    R visitAlbum();

    @Nonnull
    R visitDocument();

    @Nonnull
    R visitVideolink();

    /**
     * The only visit method that takes an argument: DynamicComponentTypeCreator.CHILD_ENTITIES
     * passes EntityType.valueOf of the type's stored parameter.
     */
    @Nonnull
    R visitChildEntities(@Nonnull EntityType entityType);

    @Nonnull
    R visitWorkstream();

    @Nonnull
    R visitProfileFriends();

    @Nonnull
    R visitLogo();

    @Nonnull
    R visitCalendarSheet();

    @Nonnull
    R visitRandomMembers();

    @Nonnull
    R visitAdminList();

    @Nonnull
    R visitWikiEditor();

    @Nonnull
    R visitInfoWidget();

    @Nonnull
    R visitSurvey();

    @Nonnull
    R visitRawEditor1();

    @Nonnull
    R visitRawEditor2();

    @Nonnull
    R visitRawEditor3();

    @Nonnull
    R visitRawEditor4();

    @Nonnull
    R visitMultiWiki();

    @Nonnull
    R visitHierarchy();

    @Nonnull
    R visitContentButtons();

    @Nonnull
    R visitTopNews();

    @Nonnull
    R visitTempDocument();

}
