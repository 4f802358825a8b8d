/*
 * Names the kinds of update event and turns each into one call on UpdateEventTypeVisitor, so code
 * reacting to a kind passes one visitor to accept and gets a typed result back. The enum holds no
 * state, and accept does nothing beyond that single call, so all real work lives in the visitor.
 * Since every constant has a body, each is an anonymous subclass, and getDeclaringClass, not
 * getClass, yields UpdateEventType.
 */
package de.braretix.onx.events.shared.server.model;

import javax.annotation.Nonnull;

/**
 * Each constant overrides the abstract accept to call exactly one visitor method, so a constant
 * without an override fails to compile. Adding a constant needs an override here and a matching
 * method on UpdateEventTypeVisitor, which every visitor implementation must then provide.
 */
public enum UpdateEventType
{
   /**
    * Maps to visitEntityUpdated, while the ENTITY_* constants after it each reach their own
    * visitor method, so a visitor can handle them apart.
    */
   ENTITY_UPDATED
   {

      // The override keeps the generic signature of the abstract accept, so the visitor's T flows
      // back to the caller unchanged.
      @Override
      public <T> T accept(UpdateEventTypeVisitor<T> visitor)
      {
         return visitor.visitEntityUpdated();
      }

   },

   /**
    * Calls visitEntityParent, without the Updated suffix the constant has; several visitor names
    * below are shortened like this, so match by the call, not by the name.
    */
   ENTITY_PARENT_UPDATED
   {

      @Override
      public <T> T accept(UpdateEventTypeVisitor<T> visitor)
      {
         return visitor.visitEntityParent();
      }

   },

   ENTITY_NAME_UPDATED
   {

      @Override
      public <T> T accept(UpdateEventTypeVisitor<T> visitor)
      {
         return visitor.visitEntityName();
      }

   },

   ENTITY_VISIBILITIES_UPDATED
   {

      @Override
      public <T> T accept(UpdateEventTypeVisitor<T> visitor)
      {
         return visitor.visitEntityVisibilities();
      }

   },

   /**
    * Maps to visitEntityMember, whose name says Member where the constant says MEMBERSHIP.
    */
   ENTITY_MEMBERSHIP_UPDATED
   {

      @Override
      public <T> T accept(UpdateEventTypeVisitor<T> visitor)
      {
         return visitor.visitEntityMember();
      }

   },

   ENTITY_ADMIN_UPDATED
   {

      @Override
      public <T> T accept(UpdateEventTypeVisitor<T> visitor)
      {
         return visitor.visitEntityAdmin();
      }

   },

   /**
    * Maps to the bare visitProfile, not to a name ending in Updated.
    */
   PROFILE_UPDATED
   {
      @Override
      public <T> T accept(UpdateEventTypeVisitor<T> visitor)
      {
         return visitor.visitProfile();
      }

   },

   PROFILE_VISIBILITIES_UPDATED
   {
      @Override
      public <T> T accept(UpdateEventTypeVisitor<T> visitor)
      {
         return visitor.visitProfileVisibilities();
      }

   },

   PROFILE_CONTACT_UPDATED
   {

      @Override
      public <T> T accept(UpdateEventTypeVisitor<T> visitor)
      {
         return visitor.visitProfileContact();
      }

   },

   WORKSTREAM_UPDATED
   {

      @Override
      public <T> T accept(UpdateEventTypeVisitor<T> visitor)
      {
         return visitor.visitWorkstream();
      }

   },

   ENTITY_VERSION_PUBLISHED
   {

      @Override
      public <T> T accept(UpdateEventTypeVisitor<T> visitor)
      {
         return visitor.visitEntityVersionPublished();
      }

   },

   /**
    * Dispatches to visitEntityVersionArchived; the visitor method name does not follow the
    * constant name.
    */
   ENTITY_ARCHIVED
   {

      @Override
      public <T> T accept(final UpdateEventTypeVisitor<T> visitor)
      {
         return visitor.visitEntityVersionArchived();
      }

   },

   /**
    * Constant and method both end in Update rather than Updated, as SUBSCRIBER_UPDATE does below.
    */
   COMMENT_PARENT_UPDATE
   {

      @Override
      public <T> T accept(final UpdateEventTypeVisitor<T> visitor)
      {
         return visitor.visitCommentParentUpdate();
      }

   },

   SUBSCRIBER_UPDATE
   {

      @Override
      public <T> T accept(final UpdateEventTypeVisitor<T> visitor)
      {
         return visitor.visitSubscriberUpdate();
      }

   },

   ENTITY_VERSION_STATUS_UPDATED
   {

      @Override
      public <T> T accept(final UpdateEventTypeVisitor<T> visitor)
      {
         return visitor.visitEntityVersionStatusUpdated();
      }

   },

   ENTITY_MODIFY_DATE_UPDATED
   {
      @Override
      public <T> T accept(UpdateEventTypeVisitor<T> visitor)
      {
         return visitor.visitEntityModifyDateUpdated();
      }

   },

   /**
    * Calls visitProfileModifyDateUpdate exactly as it is spelled on the visitor.
    */
   PROFILE_MODIFY_DATE_UPDATED
   {
      @Override
      public <T> T accept(UpdateEventTypeVisitor<T> visitor)
      {
         return visitor.visitProfileModifyDateUpdate();
      }
   },

   /**
    * The constant ends in UPDATED while its method ends in Update, and CONVERSATION_DELETED pairs
    * with visitConversationDelete the same way.
    */
   CONVERSATION_UPDATED
   {

      @Override
      public <T> T accept(UpdateEventTypeVisitor<T> visitor)
      {
         return visitor.visitConversationUpdate();
      }

   },

   CONVERSATION_DELETED
   {

      @Override
      public <T> T accept(UpdateEventTypeVisitor<T> visitor)
      {
         return visitor.visitConversationDelete();
      }

   },

   /**
    * Last constant, so values() returns it last; the semicolon after its body ends the constant
    * list before the abstract accept.
    */
   CHAT_MESSAGE_UPDATED
   {

      @Override
      public <T> T accept(UpdateEventTypeVisitor<T> visitor)
      {
         return visitor.visitChatMessageUpdate();
      }

   };

   /**
    * Returns whatever the chosen visitor method returns, and the visitor declares every result
    * non-null.
    */
   @Nonnull
   public abstract <T> T accept(@Nonnull UpdateEventTypeVisitor<T> visitor);
}
