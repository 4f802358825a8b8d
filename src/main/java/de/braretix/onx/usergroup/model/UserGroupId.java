package de.braretix.onx.usergroup.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import de.braretix.onx.common.shared.model.TenantManagerId;
import de.braretix.onx.container.shared.model.AbstractUUIDBasedId;
import de.braretix.onx.container.shared.model.IdParseException;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class UserGroupId extends AbstractUUIDBasedId implements TenantManagerId {

    public static final String USER_GROUP_TYPE = "USER_GROUP";

    public static final String USER_GROUP_TYPE_SEPARATOR = ",";

    /**
     * Evaluates to "USER_GROUP,". toString writes this prefix and parseOrThrow requires it.
     */
    public static final String USER_GROUP_PREFIX = USER_GROUP_TYPE + USER_GROUP_TYPE_SEPARATOR;

    private static final long serialVersionUID = 1L;

    public UserGroupId( final UUID uuid ) {
        super(uuid);
    }

    /**
     * Parse the string representation of an user group id. The format is '{@code USER_GROUP,randomUUID}'.
     *
     * @see UserGroupId#parseOrThrow(String)
     */
    @Nonnull
    public static Optional<UserGroupId> parse( @Nullable final String s ) {
        // Null and malformed input both give an empty Optional, so callers cannot tell the two
        // apart.
        if (s == null) {
            return Optional.empty();
        }
        try {
            return Optional.of(parseOrThrow(s));
        } catch (IdParseException e) {
            return Optional.empty();
        }
    }

    /**
     * Parse the string representation of an user group id. The format is '{@code USER_GROUP,randomUUID}'.
     *
     * @throws IdParseException if the input string does not have a valid format that can be parsed into an {@link UserGroupId}.
     */
    @JsonCreator
    @Nonnull
    public static UserGroupId parseOrThrow( String s ) {
        // Only whitespace around the whole string is removed. A space after the comma reaches
        // UUID.fromString and fails. The error message quotes the untrimmed input.
        final String trimmed = s.trim();
        if (!trimmed.startsWith(USER_GROUP_PREFIX)) {
            throw new IdParseException(String.format("Input '%s' has wrong format. Must be of format '%sUUID'",
                                                     s,
                                                     USER_GROUP_PREFIX));
        }
        try {
            // IllegalArgumentException from UUID.fromString is converted to IdParseException,
            // which parse() maps to empty.
            return new UserGroupId(UUID.fromString(trimmed.substring(USER_GROUP_PREFIX.length())));
        } catch (IllegalArgumentException e) {
            throw new IdParseException(e);
        }
    }

    /**
     * Creates a UserGroupId out of a string that has the format "USER_GROUP,randomUUID".
     *
     * @throws IllegalArgumentException thrown by {@link UUID#fromString}
     */
    @Nonnull
    public static UserGroupId fromString( String s ) {
        // Unlike parseOrThrow, the prefix is optional here and removed wherever it occurs, so a
        // bare UUID is accepted. Failures surface as IllegalArgumentException, not
        // IdParseException.
        s = s.replace(USER_GROUP_PREFIX, "").strip();
        UUID uuid = UUID.fromString(s);
        return new UserGroupId(uuid);
    }

    @Nonnull
    public static UserGroupId random() {
        return new UserGroupId(UUID.randomUUID());
    }

    /**
     * This is also the JSON form, and parseOrThrow reads it back. Example:
     * "USER_GROUP,123e4567-e89b-12d3-a456-426614174000".
     */
    @JsonValue
    @Override
    public String toString() {
        return USER_GROUP_PREFIX + getId();
    }
}
