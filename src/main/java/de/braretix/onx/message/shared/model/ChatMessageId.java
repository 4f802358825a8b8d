/*
 * UUID-backed identifier for chat messages that reports its item type as CHAT_MESSAGE and sends
 * visitors to the visit overload for this class.
 */
package de.braretix.onx.message.shared.model;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedItemId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

import java.util.UUID;

import javax.annotation.Nonnull;

public class ChatMessageId extends AbstractUUIDBasedItemId {

	private static final long serialVersionUID = 1L;

	public ChatMessageId(final UUID id) {
		super(id);
	}

	@Override
	public ItemType getType() {
		return ItemType.CHAT_MESSAGE;
	}

	@Override
	public <T> T accept(final ItemIdVisitor<T> v) {
		return v.visit(this);
	}

	@Nonnull
	public static ChatMessageId parseNonnull(@Nonnull final String string) {
		// The inherited getUUID receives the CHAT_MESSAGE type along with the text, so parsing
		// stays tied to this item type.
		UUID uuid = getUUID(string, ItemType.CHAT_MESSAGE);
		return new ChatMessageId(uuid);
	}

	@Nonnull
	public static ChatMessageId random() {
		return new ChatMessageId(UUID.randomUUID());
	}

}
