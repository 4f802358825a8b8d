/*
 * UUID-backed item id for polls that reports the POLL item type and routes visitors to their
 * PollId overload. It can be built from a UUID, from a random UUID or from a comma-separated
 * string.
 */
package de.braretix.polls.model.pollid;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedItemId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PollId extends AbstractUUIDBasedItemId {

   public PollId() {
   }

   public PollId(UUID id) {

      super(id);
   }

   /**
    * Parses the part after the first comma: for "a,<uuid>" split gives [a, <uuid>] and index 1 is
    * read; input with no comma throws ArrayIndexOutOfBoundsException.
    */
   public PollId(String prefixedId) {
      super(UUID.fromString(prefixedId.split(",")[1]));
   }

   @Nonnull
   public static PollId random() {

      return new PollId(UUID.randomUUID());
   }

   @Override
   public ItemType getType() {

      return ItemType.POLL;
   }

   @Override
   public <T> T accept(ItemIdVisitor<T> v) {
      return v.visit(this);
   }
}
