/*
 * Container item that wraps only a PollId; it returns null for both parent and module type.
 * Visitors are sent to their PollItem overload, and PollItemHandlerImpl creates one of these for
 * each requested id.
 */
package de.braretix.polls.model.pollid.item;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.polls.model.pollid.PollId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PollItem implements Item<PollId> {

   private final PollId _id;

   public PollItem(PollId id) {
      _id = id;
   }

   @Override
   public PollId getId() {
      return _id;
   }

   @Override
   public ItemId getParentId() {
      // Returns null; the item holds only its id and no parent information.
      return null;
   }

   @Override
   public ComponentType getModuleType() {
      return null;
   }

   @Override
   public <T> T accept(ItemVisitor<T> v) {
      return v.visit(this);
   }

   @Override
   public String toString() {
      final StringBuilder sb = new StringBuilder("PollItem{");
      sb.append("_id=").append(_id);
      sb.append('}');
      return sb.toString();
   }
}
