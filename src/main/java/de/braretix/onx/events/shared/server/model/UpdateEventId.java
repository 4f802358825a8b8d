/*
 * Typed long identifier for update events, built on LongId. valueOf maps a null Long to null
 * instead of unboxing, and FROM_LONG delegates to it, so a null input gives a null id.
 */
package de.braretix.onx.events.shared.server.model;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.LongId;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public class UpdateEventId extends LongId
{
   public static final Function<Long, UpdateEventId> FROM_LONG =
      new Function<Long, UpdateEventId>()
   {
      @Override
      public UpdateEventId apply(Long input)
      {
         return UpdateEventId.valueOf(input);
      }
   };

   private static final long serialVersionUID = 1L;

   public UpdateEventId(final long id)
   {
      super(id);
   }

   @CheckForNull
   public static UpdateEventId valueOf(@Nullable final Long id)
   {
      // Checked first because id.longValue() on null would throw NullPointerException.
      if (id == null)
      {
         return null;
      }
      return new UpdateEventId(id.longValue());
   }

}
