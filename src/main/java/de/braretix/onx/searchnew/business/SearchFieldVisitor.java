/*
 * Declares a visitor with one method per indexed search field, each returning a non-null result of
 * the caller-chosen type T. Most methods receive the SearchField being visited. Two receive a more
 * specific model, for multi-wiki sections and for dynamic entity attributes, and the rest take no
 * argument. No method has a default body, so adding a field means adding a method here and in
 * every implementation.
 */
package de.braretix.onx.searchnew.business;

import de.braretix.onx.searchnew.shared.server.model.DynamicEntityAttributeSearchFieldModel;
import de.braretix.onx.searchnew.shared.server.model.MultiWikiSearchFieldModel;

import javax.annotation.Nonnull;

/**
 * Visitor over the search fields.
 * One solr field corresponds to one method.
 */
public interface SearchFieldVisitor<T> {
    /**
     * Every method is marked non-null, so an implementation must return a value for each field,
     * even one it does not otherwise handle, rather than null.
     */
    @Nonnull
    T visitId(@Nonnull SearchField searchField);

    @Nonnull
    T visitType(@Nonnull SearchField searchField);

    @Nonnull
    T visitJustAppId(@Nonnull SearchField searchField);

    @Nonnull
    T visitName(@Nonnull SearchField searchField);

    @Nonnull
    T visitNameSubstring(@Nonnull SearchField searchField);

    @Nonnull
    T visitNameSort(@Nonnull SearchField searchField);

    @Nonnull
    T visitTags(@Nonnull SearchField searchField);

    @Nonnull
    T visitDescription(@Nonnull SearchField searchField);

    @Nonnull
    T visitLocation(@Nonnull SearchField searchField);

    @Nonnull
    T visitStartDate(@Nonnull SearchField searchField);

    @Nonnull
    T visitEndDate(@Nonnull SearchField searchField);

    @Nonnull
    T visitContent(@Nonnull SearchField searchField);

    @Nonnull
    T visitAuthor(@Nonnull SearchField searchField);

    @Nonnull
    T visitFirstname(@Nonnull SearchField searchField);

    @Nonnull
    T visitLastname(@Nonnull SearchField searchField);

    @Nonnull
    T visitBirthday(@Nonnull SearchField searchField);

    /**
     * Gets the search field name for the boolean field indicating that a user is blocked.
     */
    @Nonnull
    T visitBlocked(@Nonnull SearchField searchField);

    /**
     * The solr field for the id of the chat user linked to
     * the current person document
     */
    @Nonnull
    T visitChatUser();

    @Nonnull
    T visitParentIds(@Nonnull SearchField searchField);

    @Nonnull
    T visitDirectParentIds(@Nonnull SearchField searchField);

    /**
     * Like the other parameterless visits, this one gets no SearchField argument, so its result
     * can depend only on the visitor's own state.
     */
    @Nonnull
    T visitPath();

    @Nonnull
    T visitDynamicAttributes(@Nonnull SearchField searchField);

    @Nonnull
    T visitVisibilityIncludedItemDependantRoles(@Nonnull SearchField searchField);

    /**
     * Takes the multi-wiki section model instead of a plain SearchField, so data carried by that
     * model is available to the visitor.
     */
    @Nonnull
    T visitMultiWikiSection(@Nonnull MultiWikiSearchFieldModel searchField);

    @Nonnull
    T visitComment();

    @Nonnull
    T visitUrlLabels();

    @Nonnull
    T visitUrlLinks();

    /**
     * Takes the dynamic entity attribute model rather than the SearchField used by
     * visitDynamicAttributes above.
     */
    @Nonnull
    T visitDynamicEntityAttributes(@Nonnull DynamicEntityAttributeSearchFieldModel searchField);

    @Nonnull
    T visitVisibleForPersons();

    @Nonnull
    T visitDirectMemberIds();

    @Nonnull
    T visitInheritMemberIds();

    @Nonnull
    T visitDirectAdminIds();

    @Nonnull
    T visitInheritAdminIds();

    @Nonnull
    T visitExpirationDate();

    @Nonnull
    T visitSubscriberIds();

    @Nonnull
    T visitVisibleForRoles();

    @Nonnull
    T visitPublicationDate();

    @Nonnull
    T visitModifyDate();

    @Nonnull
    T visitEntityFacetAssignee();

    @Nonnull
    T visitEntityFacetStatus();

    @Nonnull
    T visitFileTypeId();

    @Nonnull
    T visitRoles();

    @Nonnull
    T visitRolesNotHidden();

    @Nonnull
    T visitConversationType();

    @Nonnull
    T visitParticipants();
}
