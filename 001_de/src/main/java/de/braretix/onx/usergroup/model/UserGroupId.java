/*
 * Identifies a user group by a UUID and gives it a text form made of the type name, a comma and
 * the UUID. toString writes that form for JSON, and parseOrThrow reads it back as the JSON
 * creator. parse and fromString are more lenient ways in that use the same prefix.
 */
package de.braretix.onx.usergroup.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedId;
import de.braretix.onx.container.shared.model.IdParseException;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * User group id.
 */
@ParametersAreNonnullByDefault
public class UserGroupId extends AbstractUUIDBasedId {
	public static final String USER_GROUP_TYPE = "USER_GROUP";

	private static final long serialVersionUID = 1L;

	private static final String USER_GROUP_TYPE_SEPARATOR = ",";
	private static final String USER_GROUP_PREFIX = USER_GROUP_TYPE + USER_GROUP_TYPE_SEPARATOR;

	@Deprecated
	public UserGroupId() {
		// for reflective instantiation
	}

	public UserGroupId(final UUID uuid) {
		super(uuid);
	}

	@Nonnull
	public static Optional<UserGroupId> parse(@Nullable final String s) {
		// parse returns empty for null, or when parseOrThrow rejects the text with an
		// IdParseException.
		if (s == null) {
			return Optional.empty();
		}
		try {
			return Optional.of(parseOrThrow(s));
		} catch (IdParseException exception) {
			return Optional.empty();
		}
	}

	@Nonnull
	@JsonCreator
	public static UserGroupId parseOrThrow(final String s) {
		// The whole input is trimmed first, so a prefixed UUID with spaces around it is accepted.
		// A malformed UUID after the prefix is rethrown as IdParseException.
		final String trimmed = s.trim();
		if (!trimmed.startsWith(USER_GROUP_PREFIX)) {
			throw new IdParseException(String.format("Input '%s' has wrong format. Must be of format '%sUUID'", s, USER_GROUP_PREFIX));
		}
		try {
			return new UserGroupId(UUID.fromString(trimmed.substring(USER_GROUP_PREFIX.length())));
		} catch (IllegalArgumentException e) {
			throw new IdParseException(e);
		}
	}

	@Nonnull
	public static UserGroupId fromString(final String s) {
		// Unlike parseOrThrow, this does not require the prefix and removes it wherever it occurs.
		// A malformed UUID surfaces as IllegalArgumentException from UUID.fromString.
		String normalizedId = s.replace(USER_GROUP_PREFIX, "").strip();
		return new UserGroupId(UUID.fromString(normalizedId));
	}

	@JsonValue
	@Override
	public String toString() {
		return USER_GROUP_PREFIX + getId();
	}
}
