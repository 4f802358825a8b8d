/*
 * Wraps a ChatId as a container Item that carries only its id. It reports no parent and no module
 * type, and it passes itself to visitors as a ChatItem.
 */
package de.braretix.onx.chat.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An item with an {@link ChatId}.
 */
@ParametersAreNonnullByDefault
public class ChatItem implements Item<ChatId> {

	/**
	 * The id of the item.
	 */
	private final ChatId _id;

	/**
	 * Construct the item.
	 * 
	 * @param id
	 *            id of the item
	 */
	public ChatItem(final ChatId id) {
		this._id = id;
	}

	@Override
	public ChatId getId() {
		return this._id;
	}

	@Override
	public ItemId getParentId() {
		// Always null: a chat item is treated as having no parent, so callers must handle a null
		// parent id.
		return null;
	}

	@Override
	public ComponentType getModuleType() {
		// Always null; no module type is attached to chat items.
		return null;
	}

	@Override
	public <T> T accept(final ItemVisitor<T> v) {
		// Passes this with static type ChatItem, so the visitor overload chosen for that type is
		// the one invoked.
		return v.visit(this);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("id", this._id).toString();
	}

}
