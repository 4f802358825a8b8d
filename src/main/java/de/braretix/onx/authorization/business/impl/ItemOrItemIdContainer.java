/*
 * Wraps either a full Item or a bare ItemId behind one type whose identity is the item id. equals
 * and hashCode use only the id, so an ItemContainer and an ItemIdContainer for the same id are
 * equal and collapse in sets and maps. Callers handle the two cases through a Visitor, and the
 * static functions convert between items, ids and containers.
 */
package de.braretix.onx.authorization.business.impl;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;

import javax.annotation.Nonnull;

abstract class ItemOrItemIdContainer {

   public static final Function<Item<?>, ItemContainer> FROM_ITEM = new Function<Item<?>, ItemOrItemIdContainer.ItemContainer>() {
      @Override
      public ItemContainer apply(final Item<?> input) {
         // Null input maps to null instead of throwing, so the function can be applied to
         // collections that may hold nulls.
         return input != null ? new ItemContainer(input) : null;
      }
   };

   public static final Function<ItemId, ItemIdContainer> FROM_ID = new Function<ItemId, ItemOrItemIdContainer.ItemIdContainer>() {
      @Override
      public ItemIdContainer apply(final ItemId input) {
         return input != null ? new ItemIdContainer(input) : null;
      }
   };

   public static final Function<ItemOrItemIdContainer, ItemId> TO_ID = new Function<ItemOrItemIdContainer, ItemId>() {
      @Override
      public ItemId apply(final ItemOrItemIdContainer input) {
         // Works for both subclasses because the id is kept in the base class.
         return input != null ? input._id : null;
      }
   };

   public static interface Visitor<T> {
      @Nonnull
      T visit(@Nonnull Item<?> i);

      @Nonnull
      T visit(@Nonnull ItemId itemId);
   }

   private final ItemId _id;

   protected ItemOrItemIdContainer(@Nonnull final ItemId id) {
      _id = id;
   }

   @Nonnull
   public final ItemId getId() {
      return _id;
   }

   @Nonnull
   public abstract <T> T accept(@Nonnull Visitor<T> visitor);

   @Override
   public final int hashCode() {
      return _id.hashCode();
   }

   @Override
   public final boolean equals(final Object obj) {
      // Subclass type is ignored; only the ids are compared.
      return this == obj || obj instanceof ItemOrItemIdContainer && _id.equals(((ItemOrItemIdContainer) obj)._id);
   }

   public static class ItemContainer extends ItemOrItemIdContainer {

      private final Item<?> _item;

      public ItemContainer(@Nonnull final Item<?> item) {
         // The item's own id becomes the container's identity.
         super(item.getId());
         _item = item;
      }

      @Override
      public <T> T accept(final Visitor<T> visitor) {
         return visitor.visit(_item);
      }
   }

   public static class ItemIdContainer extends ItemOrItemIdContainer {

      public ItemIdContainer(@Nonnull final ItemId id) {
         super(id);
      }

      @Override
      public <T> T accept(final Visitor<T> visitor) {
         // The subclass can read the private _id because it is nested in the same top-level class.
         return visitor.visit(super._id);
      }
   }
}
