package de.braretix.onx.authorization.business;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.AuthorityCreator;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility methods to work with authority names.
 */
public class AuthorityUtil {

    /**
     * Returns the authority for the given authority name. If no authority
     * exists, throws {@link IllegalArgumentException}.
     *
     * @param authorities   The map of all authorities.
     * @param authorityName The authority name.
     * @return The authority.
     * @throws IllegalArgumentException if the name is not the name of a valid authority.
     */
    @Nonnull
    public static Authority valueOf(@Nonnull final Map<String, ? extends AuthorityCreator> authorities, @Nonnull final NameAndParam authorityName) throws IllegalArgumentException {
        // An unknown name throws IllegalArgumentException from getNonnullFromMap before create is
        // reached. A known name gets its creator, which builds the authority from the parameter
        // part.
        return getNonnullFromMap(authorities, authorityName.getName()).create(authorityName.getParam());
    }

    /**
     * Returns the creator linked to the given name in the map. If the name is
     * unknown throws {@link IllegalArgumentException}.
     */
    @Nonnull
    public static <T extends AuthorityCreator> T getNonnullFromMap(
            @Nonnull final Map<String, ? extends T> authorities, @Nonnull final String name) throws IllegalArgumentException {
        // Map.get gives null both for an absent key and for a key mapped to null. Both cases count
        // as unknown, and the name is reported in brackets.
        final T creator = authorities.get(name);
        if (creator == null) {
            throw new IllegalArgumentException("[" + name + "] is not the name of an authority.");
        }
        return creator;
    }

    /**
     * Returns the authority for the given authority name. If no authority
     * exists, throws {@link IllegalArgumentException}.
     *
     * @param authorities   The map of all authorities.
     * @param authorityName The authority name.
     * @return The authority.
     * @throws IllegalArgumentException if the name is not the name of a valid authority.
     */
    @Nonnull
    public static Role valueOf(@Nonnull final Map<String, ? extends Role> authorities, @Nonnull final String authorityName) throws IllegalArgumentException {
        // Roles in the map are returned as they are, with no create step, unlike the NameAndParam
        // overload.
        return getNonnullFromMap(authorities, authorityName);
    }

    /**
     * Returns all names of the given authorities.
     */
    @Nonnull
    public static ImmutableSet<String> names(@Nullable final Iterable<? extends Role> authorities) {
        // A null iterable gives an empty set instead of an exception.
        if (authorities == null) {
            return ImmutableSet.of();
        }
        // Roles whose name is null are dropped, and duplicate names collapse into one entry.
        return FluentIterable.from(authorities).transform(Role.TO_NAME).filter(Predicates.notNull()).toSet();
    }

    /**
     * Returns all names of the authorities matching the given type of
     * {@link DBPrivacySelection}.
     */
    @Nonnull
    public static ImmutableSet<String> getAuthorityNamesForType(@Nullable final Iterable<DBPrivacySelection> privacy, @Nonnull final DBPrivacyType type) {
        if (privacy == null) {
            return ImmutableSet.of();
        } else {
            // Null selections are skipped. A non-null selection must have a non-null privacy type,
            // or equals throws. A null name from TO_NAME makes copyOf throw, because ImmutableSet
            // rejects nulls; this differs from names(), which filters nulls out.
            return ImmutableSet.copyOf(Iterables.transform(Iterables.filter(privacy, new Predicate<DBPrivacySelection>() {
                @Override
                public boolean apply(final DBPrivacySelection input) {
                    return input != null && input.getPrivacyType().equals(type);
                }
            }), DBPrivacySelection.TO_NAME));
        }
    }
}
