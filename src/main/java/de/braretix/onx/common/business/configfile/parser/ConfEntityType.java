/*
 * Turns an entity-type name from the config file into an EntityType enum constant when the node is
 * constructed. Unknown names fail at once with a LoadConfigFileException that carries the file
 * position. Two instances are equal when their constants match, whatever their positions.
 */
package de.braretix.onx.common.business.configfile.parser;

import com.google.common.base.Function;
import com.google.common.base.Objects;

import de.braretix.onx.common.business.configfile.AbstractConfNode;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class ConfEntityType extends AbstractConfNode
{
   /**
    * Maps a null input to null instead of throwing, so the function can be applied to lists that
    * contain null entries.
    */
   public static final Function<ConfEntityType, EntityType> GET_ENTITY_TYPE = new Function<ConfEntityType, EntityType>()
   {
      @Override
      public EntityType apply(final ConfEntityType input)
      {
         return input != null ? input.getEntityType() : null;
      }
   };

   private final EntityType _entityType;

   public ConfEntityType(@Nullable final ConfFilePosition pos, @Nonnull final String entityTypeStr)
   {
      super(pos);
      try
      {
         // Enum.valueOf needs the exact constant name, so a name in the wrong case counts as
         // unknown. A null string raises NullPointerException, which the catch below does not
         // handle.
         _entityType = EntityType.valueOf(entityTypeStr);
      }
      catch (final IllegalArgumentException e)
      {
         // The original exception is kept as the cause, and the position points the error at the
         // offending line.
         throw new LoadConfigFileException(pos, "Unknown entity type: " + entityTypeStr, e);
      }
   }

   @Nonnull
   public EntityType getEntityType()
   {
      return _entityType;
   }

   @Override
   public boolean equals(final Object obj)
   {
      return this == obj || ((obj != null) && (obj instanceof ConfEntityType) && Objects
            .equal(((ConfEntityType) obj)._entityType, _entityType));
   }

   @Override
   public int hashCode()
   {
      return Objects.hashCode(_entityType);
   }

}
