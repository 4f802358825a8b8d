// Stand-in for the maker's permission client library (not served by any registry): a role as the
// permission service names it.
package de.braretix.permission.client.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.jspecify.annotations.Nullable;

/**
 * A role is either static (only a name, e.g. "SUPERADMIN") or bound to an item (a name and an item
 * id, e.g. "MANAGER" on "CONVERSATION,..."). Its string form is the name, followed for item roles
 * by ':' and the item id; {@link #create(String)} parses that form back. Role names contain no
 * ':', item ids may.
 */
public final class Role {

    private static final char SEPARATOR = ':';

    private static final String PROFILE = "PROFILE";
    private static final String MEMBER = "MEMBER";
    private static final String MANAGER = "MANAGER";
    private static final String MANAGE = "MANAGE";
    private static final String READ = "READ";
    private static final String TENANT_ITEM_PREFIX = "TENANT,";
    private static final String USER_GROUP_ITEM_PREFIX = "USER_GROUP,";

    public static final Role ALL = staticRole("ALL");
    public static final Role SUPERADMIN = staticRole("SUPERADMIN");

    private final String _name;
    private final @Nullable String _itemId;

    private Role(final String name, final @Nullable String itemId) {
        if (name.isEmpty() || name.indexOf(SEPARATOR) >= 0) {
            throw new IllegalArgumentException("Invalid role name '" + name + "'");
        }
        if (itemId != null && itemId.isEmpty()) {
            throw new IllegalArgumentException("Empty item id for role '" + name + "'");
        }
        _name = name;
        _itemId = itemId;
    }

    /**
     * Parses the string form written by {@link #asString()}.
     */
    @JsonCreator
    public static Role create(final String role) {
        final int separator = role.indexOf(SEPARATOR);
        return separator < 0
            ? new Role(role, null)
            : new Role(role.substring(0, separator), role.substring(separator + 1));
    }

    public static Role staticRole(final String name) {
        return new Role(name, null);
    }

    public static Role itemRole(final String name, final String itemId) {
        return new Role(name, itemId);
    }

    /**
     * The role every person holds for their own profile.
     */
    public static Role profileRole(final long personId) {
        return itemRole(PROFILE, PROFILE + "," + personId);
    }

    /**
     * Held by the members of a tenant.
     */
    public static Role tenantRole(final UUID tenantId) {
        return itemRole(MEMBER, TENANT_ITEM_PREFIX + tenantId);
    }

    /**
     * Held by the members of a user group.
     */
    public static Role userGroupRole(final UUID userGroupId) {
        return itemRole(MEMBER, USER_GROUP_ITEM_PREFIX + userGroupId);
    }

    public static Role tenantRead(final UUID tenantId) {
        return read(TENANT_ITEM_PREFIX + tenantId);
    }

    public static Role manager(final String itemId) {
        return itemRole(MANAGER, itemId);
    }

    public static Role manage(final String itemId) {
        return itemRole(MANAGE, itemId);
    }

    public static Role read(final String itemId) {
        return itemRole(READ, itemId);
    }

    public String getName() {
        return _name;
    }

    public @Nullable String getItemId() {
        return _itemId;
    }

    public boolean isStaticRole() {
        return _itemId == null;
    }

    public boolean isTenantRole() {
        return MEMBER.equals(_name) && _itemId != null && _itemId.startsWith(TENANT_ITEM_PREFIX);
    }

    /**
     * True for an item role named one of the given names on an item of the given type, whose id
     * starts with the type and a comma.
     */
    public boolean isItemRoleOf(final String itemType, final Set<String> names) {
        return _itemId != null && names.contains(_name) && _itemId.startsWith(itemType + ",");
    }

    @JsonValue
    public String asString() {
        return _itemId == null ? _name : _name + SEPARATOR + _itemId;
    }

    @Override
    public boolean equals(final @Nullable Object obj) {
        return obj instanceof Role other && _name.equals(other._name) && Objects.equals(_itemId, other._itemId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_name, _itemId);
    }

    /**
     * The string form, so that roles used as JSON map keys are written the way they are read.
     */
    @Override
    public String toString() {
        return asString();
    }
}
