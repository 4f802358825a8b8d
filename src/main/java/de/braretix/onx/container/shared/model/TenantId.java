/*
 * Tenant id built on a UUID, with two parsers that return empty rather than throw on null or bad
 * text. parse expects the "TENANT,<uuid>" form, while parseFromValueString expects the bare UUID.
 * random makes a new id.
 */
package de.braretix.onx.container.shared.model;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TenantId extends AbstractUUIDBasedItemId {

	private static final long serialVersionUID = 1L;

	@Deprecated
	public TenantId() {
		super();
	}

	public TenantId(final UUID id) {
		super(id);
	}

	@Nonnull
	public static Optional<TenantId> parse(@Nullable final String itemId) {
		if (itemId == null) {
			return Optional.empty();
		}
		try {
			final String trimmed = itemId.trim();

			// The check only needs a comma somewhere and a "TENANT" prefix; the UUID is taken as
			// everything after the first comma, after trimming.
			final int separatorIndex = trimmed.indexOf(',');
			if (separatorIndex < 0 || !trimmed.startsWith("TENANT")) {
				throw new IdParseException("Input '" + itemId + "' has wrong format. Must be of format 'TENANT,UUID'");
			}
			final String idString = trimmed.substring(separatorIndex + 1);
			final TenantId item = new TenantId(UUID.fromString(idString));
			return Optional.of(item);
		} catch (final IllegalArgumentException e) {
			return Optional.empty();
		}
	}

	/**
	 * Reads the bare UUID form, as sent in headers (without the "TENANT," prefix).
	 *
	 * @return empty for null or text that is no UUID
	 */
	@Nonnull
	public static Optional<TenantId> parseFromValueString(@Nullable final String value) {
		if (value == null) {
			return Optional.empty();
		}
		try {
			return Optional.of(new TenantId(UUID.fromString(value.trim())));
		} catch (final IllegalArgumentException e) {
			return Optional.empty();
		}
	}

	@Nonnull
	public static TenantId random() {
		// Uses a random, version 4 UUID.
		final UUID id = UUID.randomUUID();
		return new TenantId(id);
	}

	@Override
	public ItemType getType() {
		return ItemType.TENANT;
	}

	@Override
	public <T> T accept(final ItemIdVisitor<T> v) {
		return v.visit(this);
	}

}
