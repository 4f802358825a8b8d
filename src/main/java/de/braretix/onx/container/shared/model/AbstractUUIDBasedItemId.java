/*
 * Base for item ids backed by a UUID, written as the item type's enum name, a comma and the UUID.
 * create passes the bare UUID string to ItemId.create and returns the result only if it is one of
 * these subclasses. getUUID lets subclasses parse the comma form back and checks the type prefix.
 */
package de.braretix.onx.container.shared.model;

import java.util.UUID;

public abstract class AbstractUUIDBasedItemId extends AbstractUUIDBasedId implements ItemId {

	private static final long serialVersionUID = 1L;

	/**
	 * For serialization frameworks only; leaves the id null.
	 */
	@Deprecated
	protected AbstractUUIDBasedItemId() {
		super(null);
	}

	public AbstractUUIDBasedItemId(final UUID id) {
		super(id);
	}

	/**
	 * Creates the id class that belongs to the given type.
	 *
	 * @throws IllegalArgumentException
	 *             if items of the type have no UUID based id
	 */
	public static AbstractUUIDBasedItemId create(final UUID id, final ItemType type) {
		final ItemId itemId;
		try {
			itemId = ItemId.create(type, id.toString());
		} catch (final IdParseException e) {
			throw new IllegalArgumentException("Items of type " + type + " have no UUID based id", e);
		}
		// An id that parsed but is not UUID based gets the same rejection as a parse failure.
		if (itemId instanceof AbstractUUIDBasedItemId) {
			return (AbstractUUIDBasedItemId) itemId;
		}
		throw new IllegalArgumentException("Items of type " + type + " have no UUID based id");
	}

	@Override
	public final String asString() {
		return this.getType().name() + "," + this.getId();
	}

	@Override
	public final String toString() {
		return this.asString();
	}

	@Override
	public final String getSqlString() {
		return this.asString();
	}

	protected static UUID getUUID(final String idString, final ItemType expectedItemType) throws IdParseException {
		try {
			// For "T,uuid", parts[0] is the type name and parts[1] is the UUID; text that is only
			// a type name has no parts[1] and ends in the ArrayIndexOutOfBoundsException branch.
			final String[] parts = idString.split(",");
			final ItemType itemType = ItemType.valueOf(parts[0]);
			if (itemType != expectedItemType) {
				throw new IdParseException("ID '" + idString + "' is not of expected type " + expectedItemType.name());
			}
			return UUID.fromString(parts[1]);
		} catch (final ArrayIndexOutOfBoundsException e) {
			throw new IdParseException("Unable to parse '" + idString + "'", e);
		} catch (IllegalArgumentException | NullPointerException e) {
			throw new IdParseException(e);
		}
	}

}
