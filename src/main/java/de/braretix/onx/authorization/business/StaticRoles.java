/*
 * Builds a by-name lookup over the StaticPredefinedRole constants; StaticPermissionRole is not
 * included.
 */
package de.braretix.onx.authorization.business;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.common.shared.model.Role;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public class StaticRoles {
    public static final ImmutableSet<StaticRole> VALUES = ImmutableSet
        .<StaticRole>builder()
        .add(StaticPredefinedRole.values())
        .build();

    /**
     * Maps.uniqueIndex throws IllegalArgumentException if two roles produce the same key, which
     * makes class initialization fail.
     */
    public static final ImmutableMap<String, StaticRole> NAME_MAP =
        Maps.uniqueIndex(VALUES, Role.TO_NAME);
    /**
     * The null default makes unknown names yield null rather than throw, which is what lets
     * getByName return null.
     */
    public static final Function<String, StaticRole> FROM_STRING =
        Functions.forMap(NAME_MAP, null);

    @CheckForNull
    public static StaticRole getByName(@Nullable final String name) {
        return FROM_STRING.apply(name);
    }
}
