/*
 * Declares a generic visitor over update events, where T is whatever each handler computes, so one
 * interface serves handlers with different result types. The interface-level annotation makes
 * every event parameter non-null by default, so implementations need not null-check their
 * argument.
 */
package de.braretix.onx.events;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * One method per update event type, each required to return a non-null result. Adding an event
 * type adds a method here that every implementation must then provide.
 */
@ParametersAreNonnullByDefault
public interface UpdateEventVisitor<T> {

    /**
     * Handles the general entity update; visibility, parent, name, member, admin and modify-date
     * changes each have their own separate method.
     */
    @Nonnull
    T visitEntity(EntityUpdateEvent event);

    @Nonnull
    T visitEntityVisibilities(EntityVisibilitiesUpdateEvent event);

    @Nonnull
    T visitEntityParent(EntityParentUpdateEvent event);

    @Nonnull
    T visitEntityName(EntityNameUpdateEvent event);

    @Nonnull
    T visitEntityMember(EntityMemberUpdateEvent event);

    @Nonnull
    T visitEntityAdmin(EntityAdminUpdateEvent event);

    @Nonnull
    T visitPerson(PersonUpdateEvent event);

    @Nonnull
    T visitProfileVisibilities(ProfileVisibilitiesUpdateEvent event);

    @Nonnull
    T visitContact(ContactUpdateEvent event);

    /**
     * Receives a MicroblogUpdateEvent despite the workstream name, so find this handler by its
     * parameter type.
     */
    @Nonnull
    T visitWorkstream(MicroblogUpdateEvent event);

    @Nonnull
    T visitEntityVersionPublished(EntityVersionPublishedUpdateEvent event);

    @Nonnull
    T visitEntityVersionArchived(EntityVersionArchivedUpdateEvent event);

    @Nonnull
    T visitCommentParentUpdate(CommentParentUpdateEvent event);

    @Nonnull
    T visitSubscriberUpdate(SubscriberUpdateEvent event);

    @Nonnull
    T visitEntityVersionStatusUpdated(EntityVersionStatusUpdatedEvent event);

    /**
     * The parameter class is EntityUpdateModifyDateEvent, whose word order differs from the person
     * counterpart, PersonModifyDateUpdateEvent.
     */
    @Nonnull
    T visitEntityModifyDate(EntityUpdateModifyDateEvent event);

    @Nonnull
    T visitPersonModifyDate(PersonModifyDateUpdateEvent event);

    @Nonnull
    T visitConversationUpdate(ConversationUpdateEvent event);

    @Nonnull
    T visitConversationDelete(ConversationDeleteEvent event);

    @Nonnull
    T visitChatMessageUpdate(ChatMessageUpdateEvent event);
}
