// Stand-in for the maker's internal permission service (just-permission): what it knows, fed from
// the program's permission topics, and the decisions it answers from that knowledge.

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Roles are strings as the client writes them (de.braretix.permission.client.model.Role): a static
 * role is a name ("SUPERADMIN"), an item role is "NAME:ITEMID", the item id "TYPE,id".
 * <ul>
 * <li>Role assignments (replacements): whoever holds the replacement holds the role; they chain.</li>
 * <li>A requested item role NAME:ITEM is held when a held role GRANT:A exists where A is the item or
 * one of its ancestors and GRANT is NAME itself or one of the names that the permission config of
 * the item's type lists for NAME.</li>
 * <li>A profile's tenants count as its parents.</li>
 * <li>Everybody holds ALL; whoever holds SUPERADMIN holds every role.</li>
 * </ul>
 * All methods are synchronized: the Kafka feed writes while the HTTP threads read.
 */
final class PermissionModel {

    enum Result { OK, NOT_ALLOWED, NOT_FOUND }

    static final String ALL = "ALL";
    static final String SUPERADMIN = "SUPERADMIN";
    static final String READ = "READ";

    /** Item type -> permission name -> the role names that grant it on an item of the type. */
    private final Map<String, Map<String, Set<String>>> _configs = new HashMap<>();
    /** Known items -> their parent item id, null for a root item. */
    private final Map<String, String> _parents = new HashMap<>();
    /** Profile -> the tenants it belongs to. */
    private final Map<String, Set<String>> _tenants = new HashMap<>();
    /** Role -> replacements, from the single role assignments. */
    private final Map<String, Set<String>> _single = new HashMap<>();
    /** Role -> replacements, from the replacement lists. */
    private final Map<String, List<String>> _multi = new HashMap<>();
    /** Replacement -> the roles its holders hold; rebuilt after an assignment changed. */
    private Map<String, Set<String>> _grants;
    /** Every role named in an assignment, and the items of these roles; rebuilt with _grants. */
    private Set<String> _namedRoles;
    private Set<String> _namedItems;

    synchronized void putConfig(final String itemType, final Map<String, Set<String>> permissions) {
        _configs.put(itemType, permissions);
    }

    synchronized void removeConfig(final String itemType) {
        _configs.remove(itemType);
    }

    synchronized void putItem(final String itemId, final String parentId) {
        _parents.put(itemId, parentId);
    }

    synchronized void setTenants(final String profileId, final Set<String> tenantIds) {
        _tenants.put(profileId, tenantIds);
    }

    synchronized void removeItem(final String itemId) {
        _parents.remove(itemId);
    }

    synchronized void addReplacement(final String role, final String replacement) {
        _single.computeIfAbsent(role, r -> new HashSet<>()).add(replacement);
        _grants = null;
    }

    synchronized void deleteReplacement(final String role, final String replacement) {
        final Set<String> replacements = _single.get(role);
        if (replacements != null && replacements.remove(replacement) && replacements.isEmpty()) {
            _single.remove(role);
        }
        _grants = null;
    }

    /** The replacements of the role become exactly the list; an empty list removes them. */
    synchronized void setReplacements(final String role, final List<String> replacements) {
        if (replacements.isEmpty()) {
            _multi.remove(role);
        } else {
            _multi.put(role, List.copyOf(replacements));
        }
        _grants = null;
    }

    /** The result for each requested role when the user holds the user roles, in request order. */
    synchronized Map<String, Result> check(final Iterable<String> roles, final Set<String> userRoles) {
        final Set<String> held = held(userRoles);
        final Map<String, Result> result = new LinkedHashMap<>();
        for (final String role : roles) {
            result.put(role, holds(held, role) ? Result.OK : known(role) ? Result.NOT_ALLOWED : Result.NOT_FOUND);
        }
        return result;
    }

    synchronized boolean grants(final String userRole, final String role) {
        return holds(held(Set.of(userRole)), role);
    }

    /**
     * The roles that may see the item: those holding READ on it (as the config of its type says,
     * on the item or an ancestor), every role whose holders hold one of these, and SUPERADMIN; null
     * for an unknown item.
     */
    synchronized Set<String> visibility(final String itemId) {
        if (!_parents.containsKey(itemId)) {
            return null;
        }
        final Set<String> visible = new TreeSet<>();
        final Deque<String> todo = new ArrayDeque<>();
        todo.add(SUPERADMIN);
        final Set<String> granting = granting(typeOf(itemId), READ);
        for (final String ancestor : lineage(itemId)) {
            for (final String name : granting) {
                todo.add(name + ':' + ancestor);
            }
        }
        while (!todo.isEmpty()) {
            final String role = todo.pop();
            if (visible.add(role)) {
                todo.addAll(_single.getOrDefault(role, Set.of()));
                todo.addAll(_multi.getOrDefault(role, List.of()));
            }
        }
        return visible;
    }

    /** The user roles and every role held through replacements of held roles. */
    private Set<String> held(final Set<String> userRoles) {
        final Map<String, Set<String>> grants = grants();
        final Set<String> held = new HashSet<>();
        final Deque<String> todo = new ArrayDeque<>(userRoles);
        while (!todo.isEmpty()) {
            final String role = todo.pop();
            if (held.add(role)) {
                todo.addAll(grants.getOrDefault(role, Set.of()));
            }
        }
        return held;
    }

    private boolean holds(final Set<String> held, final String role) {
        if (role.equals(ALL) || held.contains(SUPERADMIN) || held.contains(role)) {
            return true;
        }
        final int separator = role.indexOf(':');
        if (separator < 0) {
            return false;
        }
        final String itemId = role.substring(separator + 1);
        final Set<String> granting = granting(typeOf(itemId), role.substring(0, separator));
        for (final String ancestor : lineage(itemId)) {
            for (final String name : granting) {
                if (held.contains(name + ':' + ancestor)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Known: ALL, SUPERADMIN, a role named in an assignment, or a role on a known item: one that was
     * published, is the parent of a published one or carries a role named in an assignment.
     */
    private boolean known(final String role) {
        grants();
        if (role.equals(ALL) || role.equals(SUPERADMIN) || _namedRoles.contains(role)) {
            return true;
        }
        final int separator = role.indexOf(':');
        final String itemId = separator < 0 ? null : role.substring(separator + 1);
        return itemId != null && (_parents.containsKey(itemId) || _tenants.containsKey(itemId) || _parents.containsValue(itemId) || _namedItems.contains(itemId));
    }

    /** The names granting the permission on an item of the type: itself and what its config lists. */
    private Set<String> granting(final String itemType, final String name) {
        final Set<String> granting = new HashSet<>(_configs.getOrDefault(itemType, Map.of()).getOrDefault(name, Set.of()));
        granting.add(name);
        return granting;
    }

    /** The item and its known ancestors (a profile's tenants last), nearest first (a cycle in the parents ends the walk). */
    private List<String> lineage(final String itemId) {
        final Set<String> lineage = new LinkedHashSet<>();
        String item = itemId;
        while (item != null && lineage.add(item)) {
            item = _parents.get(item);
        }
        for (final String tenantId : _tenants.getOrDefault(itemId, Set.of())) {
            lineage.addAll(lineage(tenantId));
        }
        return List.copyOf(lineage);
    }

    private static String typeOf(final String itemId) {
        final int comma = itemId.indexOf(',');
        return comma < 0 ? itemId : itemId.substring(0, comma);
    }

    private Map<String, Set<String>> grants() {
        if (_grants == null) {
            final Map<String, Set<String>> grants = new HashMap<>();
            _single.forEach((role, replacements) -> replacements
                .forEach(replacement -> grants.computeIfAbsent(replacement, r -> new HashSet<>()).add(role)));
            _multi.forEach((role, replacements) -> replacements
                .forEach(replacement -> grants.computeIfAbsent(replacement, r -> new HashSet<>()).add(role)));
            _namedRoles = new HashSet<>();
            grants.forEach((replacement, roles) -> {
                _namedRoles.add(replacement);
                _namedRoles.addAll(roles);
            });
            _namedItems = new HashSet<>();
            for (final String role : _namedRoles) {
                final int separator = role.indexOf(':');
                if (separator >= 0) {
                    _namedItems.add(role.substring(separator + 1));
                }
            }
            _grants = grants;
        }
        return _grants;
    }
}
