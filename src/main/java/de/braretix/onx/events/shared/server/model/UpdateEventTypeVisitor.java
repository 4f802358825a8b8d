/*
 * Declares one no-argument callback per kind of update event, each returning a non-null T, so a
 * single implementation maps every kind to a value. Since the methods take no arguments, an
 * implementation learns only which kind was visited, not the event's item or state. Adding a kind
 * means adding a method here, which every implementation must then handle.
 */
package de.braretix.onx.events.shared.server.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface UpdateEventTypeVisitor<T>
{
   @Nonnull
   T visitEntityUpdated();

   @Nonnull
   T visitEntityParent();

   @Nonnull
   T visitEntityName();

   @Nonnull
   T visitEntityVisibilities();

   @Nonnull
   T visitEntityMember();

   @Nonnull
   T visitEntityAdmin();

   @Nonnull
   T visitProfile();

   @Nonnull
   T visitProfileVisibilities();

   @Nonnull
   T visitProfileContact();

   @Nonnull
   T visitWorkstream();

   @Nonnull
   T visitEntityVersionPublished();

   @Nonnull
   T visitEntityVersionArchived();

   @Nonnull
   T visitCommentParentUpdate();

   @Nonnull
   T visitSubscriberUpdate();

   @Nonnull
   T visitEntityVersionStatusUpdated();

   @Nonnull
   T visitEntityModifyDateUpdated();

   @Nonnull
   T visitProfileModifyDateUpdate();

   @Nonnull
   T visitConversationUpdate();

   @Nonnull
   T visitConversationDelete();

   @Nonnull
   T visitChatMessageUpdate();

   @Nonnull
   T visitConversationCreate();
}
