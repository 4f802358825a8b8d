/*
 * Lets a concrete search field visitor override only the visits it cares about, because every
 * visit method here returns whatever the abstract handleDefault hook returns. Visits that receive
 * a SearchField from the caller forward it unchanged. Parameterless visits forward a fixed
 * CommonSearchFields constant instead. The multi-wiki and entity attribute visits forward their
 * model objects as they are. The class keeps no fields of its own, so the only rule a subclass
 * must keep is that handleDefault never returns null.
 */
package de.braretix.onx.searchnew.business;

import de.braretix.onx.searchnew.shared.server.model.DynamicEntityAttributeSearchFieldModel;
import de.braretix.onx.searchnew.shared.server.model.MultiWikiSearchFieldModel;

import javax.annotation.Nonnull;

/**
 * Routes every visit method to handleDefault, so a subclass overrides only the fields it treats
 * specially. Visits that take no argument pass the matching CommonSearchFields constant, so
 * handleDefault always receives a field.
 */
public abstract class DefaultHandlerSearchFieldVisitor<T> implements SearchFieldVisitor<T> {

    /**
     * Must not return null. This is the result for every field a subclass does not override, and
     * SearchField.accept promises a non-null result.
     */
    @Nonnull
    protected abstract T handleDefault(@Nonnull SearchField searchField);

    /**
     * A subclass that overrides only visitId changes id handling alone; every other field still
     * goes through handleDefault.
     */
    @Override
    public T visitId(final SearchField searchField) {
        return this.handleDefault(searchField);
    }

    @Override
    public T visitType(final SearchField searchField) {
        return this.handleDefault(searchField);
    }

    @Override
    public T visitJustAppId(final SearchField searchField) {
        return this.handleDefault(searchField);
    }

    @Override
    public T visitName(final SearchField searchField) {
        return this.handleDefault(searchField);
    }

    @Override
    public T visitNameSubstring(final SearchField searchField) {
        return this.handleDefault(searchField);
    }

    /**
     * Name, name substring and name sort are separate visits and none calls another, so a subclass
     * that wants them treated alike must override all three.
     */
    @Override
    public T visitNameSort(final SearchField searchField) {
        return this.handleDefault(searchField);
    }

    @Override
    public T visitTags(final SearchField searchField) {
        return this.handleDefault(searchField);
    }

    @Override
    public T visitDescription(final SearchField searchField) {
        return this.handleDefault(searchField);
    }

    @Override
    public T visitLocation(final SearchField searchField) {
        return this.handleDefault(searchField);
    }

    @Override
    public T visitStartDate(final SearchField searchField) {
        return this.handleDefault(searchField);
    }

    @Override
    public T visitEndDate(final SearchField searchField) {
        return this.handleDefault(searchField);
    }

    @Override
    public T visitContent(final SearchField searchField) {
        return this.handleDefault(searchField);
    }

    @Override
    public T visitAuthor(final SearchField searchField) {
        return this.handleDefault(searchField);
    }

    @Override
    public T visitFirstname(final SearchField searchField) {
        return this.handleDefault(searchField);
    }

    @Override
    public T visitLastname(final SearchField searchField) {
        return this.handleDefault(searchField);
    }

    /**
     * Birthday gets its own visit rather than sharing the start or end date path, so date-specific
     * handling must override each of these visits separately.
     */
    @Override
    public T visitBirthday(final SearchField searchField) {
        return this.handleDefault(searchField);
    }

    /**
     * This visit carries no field argument, so the CHAT_USER constant stands in for it. The other
     * parameterless visits below follow the same pattern, each with its own constant.
     */
    @Override
    public T visitChatUser() {
        return this.handleDefault(CommonSearchFields.CHAT_USER);
    }

    /**
     * Parent ids and direct parent ids default independently; overriding one leaves the other on
     * handleDefault.
     */
    @Override
    public T visitParentIds(final SearchField searchField) {
        return this.handleDefault(searchField);
    }

    @Override
    public T visitDirectParentIds(final SearchField searchField) {
        return this.handleDefault(searchField);
    }

    @Override
    public T visitPath() {
        // The constant passed here is PATH, so a handleDefault that switches on the field receives
        // the same object as any caller that uses CommonSearchFields.PATH directly.
        return this.handleDefault(CommonSearchFields.PATH);
    }

    /**
     * The argument keeps its caller-supplied identity, so handleDefault sees whichever dynamic
     * attribute field was passed, not a shared constant.
     */
    @Override
    public T visitDynamicAttributes(final SearchField searchField) {
        return this.handleDefault(searchField);
    }

    @Override
    public T visitVisibilityIncludedItemDependantRoles(final SearchField searchField) {
        return this.handleDefault(searchField);
    }

    /**
     * The multi-wiki model goes straight to handleDefault, which compiles only because it is
     * itself a SearchField.
     */
    @Override
    public T visitMultiWikiSection(final MultiWikiSearchFieldModel multiWikiSearchFieldModel) {
        return this.handleDefault(multiWikiSearchFieldModel);
    }

    @Override
    public T visitComment() {
        // The visit is named visitComment but passes the COMMENTS constant.
        return this.handleDefault(CommonSearchFields.COMMENTS);
    }

    @Override
    public T visitUrlLabels() {
        // URL labels and URL links pass different constants, so handleDefault can still tell them
        // apart.
        return this.handleDefault(CommonSearchFields.URL_LABELS);
    }

    @Override
    public T visitUrlLinks() {
        return this.handleDefault(CommonSearchFields.URL_LINKS);
    }

    /**
     * As with the multi-wiki model, the entity attribute model is a SearchField and is passed on
     * unchanged. visitDynamicAttributes above takes a plain SearchField instead.
     */
    @Override
    public T visitDynamicEntityAttributes(final DynamicEntityAttributeSearchFieldModel searchField) {
        return this.handleDefault(searchField);
    }

    @Override
    public T visitBlocked(SearchField searchField) {
        // Blocked receives its field from the caller, unlike most visits in this lower group,
        // which supply a constant.
        return this.handleDefault(searchField);
    }

    @Override
    public T visitVisibleForPersons() {
        return this.handleDefault(CommonSearchFields.VISIBLE_FOR_PERSONS);
    }

    @Override
    public T visitDirectMemberIds() {
        // Direct and inherited member ids pass separate constants, so a default handler that keys
        // on the field treats them as distinct.
        return this.handleDefault(CommonSearchFields.DIRECT_MEMBER_IDS);
    }

    @Override
    public T visitInheritMemberIds() {
        return this.handleDefault(CommonSearchFields.INHERIT_MEMBER_IDS);
    }

    @Override
    public T visitDirectAdminIds() {
        // Admin ids follow the same direct and inherited split as member ids above, each with its
        // own constant.
        return this.handleDefault(CommonSearchFields.DIRECT_ADMIN_IDS);
    }

    @Override
    public T visitInheritAdminIds() {
        return this.handleDefault(CommonSearchFields.INHERIT_ADMIN_IDS);
    }

    @Override
    public T visitExpirationDate() {
        return this.handleDefault(CommonSearchFields.EXPIRATION_DATE);
    }

    @Override
    public T visitSubscriberIds() {
        return this.handleDefault(CommonSearchFields.SUBSCRIBER_IDS);
    }

    @Override
    public T visitVisibleForRoles() {
        return this.handleDefault(CommonSearchFields.VISIBLE_FOR_ROLES);
    }

    @Override
    public T visitPublicationDate() {
        // Publication, modify and expiration dates all default through constants, unlike start and
        // end dates, which take the caller's field.
        return this.handleDefault(CommonSearchFields.PUBLICATION_DATE);
    }

    @Override
    public T visitModifyDate() {
        return this.handleDefault(CommonSearchFields.MODIFY_DATE);
    }

    @Override
    public T visitEntityFacetAssignee() {
        // Both entity facet visits pass their own constants, assignee here and status below.
        return this.handleDefault(CommonSearchFields.ENTITY_FACET_ASSIGNEE);
    }

    @Override
    public T visitEntityFacetStatus() {
        return this.handleDefault(CommonSearchFields.ENTITY_FACET_STATUS);
    }

    @Override
    public T visitFileTypeId() {
        return this.handleDefault(CommonSearchFields.FILETYPE_ID);
    }

    @Override
    public T visitRoles() {
        // Roles and roles not hidden map to different constants, so a subclass can override one
        // without the other.
        return this.handleDefault(CommonSearchFields.ROLES);
    }

    @Override
    public T visitRolesNotHidden() {
        return this.handleDefault(CommonSearchFields.ROLES_NOT_HIDDEN);
    }

    @Override
    public T visitConversationType() {
        return this.handleDefault(CommonSearchFields.CONVERSATION_TYPE);
    }

    @Override
    public T visitParticipants() {
        // Participants is the last visit. Adding a visit to SearchFieldVisitor requires a matching
        // method here, or every subclass must implement it itself.
        return this.handleDefault(CommonSearchFields.PARTICIPANTS);
    }
}
