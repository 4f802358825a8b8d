/*
 * Identifies a chat by a UUID and reports ItemType.CHAT as its item type. It can be dispatched to
 * both item-id visitors and searchable-id visitors.
 */
package de.braretix.onx.chat.shared.model;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedItemId;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.SearchableId;

import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * A chat id.
 */
@SuppressWarnings("javadoc")
public class ChatId extends AbstractUUIDBasedItemId implements SearchableId.SearchableItemId {

	private static final long serialVersionUID = 1L;

	/**
	 * Deprecated; the UUID constructor, parseNonnull and random are the non-deprecated ways to
	 * obtain an id.
	 */
	@Deprecated
	public ChatId() {
	}

	public ChatId(final UUID id) {
		super(id);
	}

	@Override
	public ItemType getType() {
		return ItemType.CHAT;
	}

	@Override
	public <T> T accept(final ItemIdVisitor<T> v) {
		return v.visit(this);
	}

	@Override
	public <T> T accept(final SearchableId.Visitor<T> v) {
		return v.visit(this);
	}

	@Nonnull
	public static ChatId parseNonnull(@Nonnull final String string) throws IdParseException {
		// Parsing goes through the superclass helper with CHAT as the expected type. Any
		// IdParseException it raises reaches the caller unchanged.
		final UUID uuid = getUUID(string, ItemType.CHAT);
		return new ChatId(uuid);
	}

	@Nonnull
	public static ChatId random() {
		// Uses a random (version 4) UUID, so each call yields a new id.
		return new ChatId(UUID.randomUUID());
	}
}
