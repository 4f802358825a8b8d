/*
 * Mutable record of one update to an item: the kind of update, the item, its processing state, its
 * creation time, and an id that stays null until setId is called. createNew builds one in state
 * NEW from a Joda DateTime. The two Guava Functions turn events into item ids or event types for
 * collection transforms. Equality looks only at item and event type, and dates are copied on the
 * way in and out.
 */
package de.braretix.onx.events.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import de.braretix.onx.container.shared.model.ItemId;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.joda.time.DateTime;

public class DBUpdateEvent
{
   /**
    * This method reference throws NullPointerException on a null input, whereas TO_EVENT_TYPE
    * returns null.
    */
   public static final Function<DBUpdateEvent, ItemId> TO_ITEM_ID = DBUpdateEvent::getItemId;

   public static final Function<DBUpdateEvent, UpdateEventType> TO_EVENT_TYPE =
      new Function<DBUpdateEvent, UpdateEventType>()
   {

      @Override
      public UpdateEventType apply(DBUpdateEvent input)
      {
         return (input != null) ? input.getEventType() : null;
      }

   };

   /**
    * Null for events built by the constructors until setId assigns one.
    */
   private UpdateEventId _id;

   private Date _createdAt;

   private ProcessingState _state;

   private ItemId _itemId;

   private UpdateEventType _eventType;

   /**
    * Leaves every field null, so getCreatedAt would throw until setCreatedAt is called.
    */
   @Deprecated
   public DBUpdateEvent()
   {
      // nop
   }

   public DBUpdateEvent(@Nonnull UpdateEventType eventType, @Nonnull ItemId itemId,
      @Nonnull ProcessingState state, @Nonnull Date createdAt)
   {
      _eventType = eventType;
      _itemId = itemId;
      _state = state;
      // A copy is stored so that later changes to the caller's Date do not alter this event.
      _createdAt = new Date(createdAt.getTime());
   }

   @CheckForNull
   public UpdateEventId getId()
   {
      return _id;
   }

   public void setId(@Nonnull final UpdateEventId id)
   {
      _id = id;
   }

   @Nonnull
   public Date getCreatedAt()
   {
      // Returns a copy so callers cannot change the stored time.
      return new Date(_createdAt.getTime());
   }

   public void setCreatedAt(@Nonnull Date createdAt)
   {
      _createdAt = new Date(createdAt.getTime());
   }

   @Nonnull
   public ProcessingState getState()
   {
      return _state;
   }

   public void setState(@Nonnull ProcessingState state)
   {
      _state = state;
   }

   @Nonnull
   public ItemId getItemId()
   {
      return _itemId;
   }

   public void setItemId(@Nonnull final ItemId itemId)
   {
      _itemId = itemId;
   }

   @Nonnull
   public UpdateEventType getEventType()
   {
      return _eventType;
   }

   public void setEventType(@Nonnull UpdateEventType eventType)
   {
      _eventType = eventType;
   }

   @Nonnull
   public static DBUpdateEvent createNew(@Nonnull UpdateEventType eventType, @Nonnull ItemId itemId,
      @Nonnull DateTime date)
   {
      // toDate gives a java.util.Date for the same instant, and the constructor copies it again.
      return new DBUpdateEvent(eventType, itemId, ProcessingState.NEW, date.toDate());
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
      {
         return true;
      }
      // getClass comparison means a subclass instance never equals a plain DBUpdateEvent.
      if (obj == null || !getClass().equals(obj.getClass()))
      {
         return false;
      }
      final DBUpdateEvent other = (DBUpdateEvent)obj;
      // Id, state and createdAt are ignored, so a NEW and a FINISHED event for the same item and
      // type are equal and a HashSet keeps only one; changing itemId or eventType while the event
      // is in a hash set breaks lookup.
      return Objects.equal(_itemId, other._itemId) && Objects.equal(_eventType, other._eventType);
   }

   @Override
   public int hashCode()
   {
      return Objects.hashCode(_itemId, _eventType);
   }

   @Override
   public String toString()
   {
      return MoreObjects.toStringHelper(this).add("itemId", _itemId).add("eventType", _eventType).
         toString();
   }
}
