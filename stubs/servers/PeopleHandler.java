// Stand-in for the maker's people service (just-people.internalApi.url, just-people.api.url): knows
// the persons and their tenants from the program's topics just.persons and just.persons.tenantIds,
// keeps the user groups the program asks for (PeopleInternalApiConnectorImpl, PeopleApiService of
// the SCIM groups, PeopleApiGatewayService) and publishes them on the topics the program's user-group
// consumers read: just.people.userGroup (key "USER_GROUP,<uuid>", value {"groupId", "name",
// "tenantId", "isAllTenantUsersGroup"}, a tombstone when deleted) and just.people.userGroupMembers
// (key "USER_GROUP,<uuid>@PROFILE,<id>", value "true" or "false").

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.kafka.clients.consumer.ConsumerRecord;

/**
 * Relative to the mount path:
 * <ul>
 * <li>POST /status: 200 while the person feed runs, else 503; GET /version: the platform version
 * the service runs (justconnect.version)</li>
 * <li>GET /config: the people app's settings (people-config.json)</li>
 * <li>POST /publish/groups: publishes every group with its members</li>
 * <li>POST /reindex/groups: derives the members again from the persons (deleted persons leave
 * every group, an all-users group holds exactly the persons of its tenant) and publishes the
 * changes</li>
 * <li>PUT /migrate/allUsersRole: gives each tenant that has persons its all-users group</li>
 * <li>POST /usergroup/create?tenantId=&amp;name=: a new empty group, answered with its id</li>
 * <li>POST /scim/groups?tenantId=, PUT and DELETE /scim/groups/{id}?tenantId=, body {"id", "name",
 * "members": ["PROFILE,1", ...]}: create, replace, delete; answered with {"id", "tenantId", "name",
 * "members"}; 409 for an id that exists, 404 for a group not in the tenant</li>
 * <li>GET /persons/{profileId}: the person as synced from the topics, with its tenants (for a run
 * to read what the service learned)</li>
 * </ul>
 */
final class PeopleHandler implements HttpHandler {

    static final String PERSONS = "just.persons";
    static final String PERSON_TENANTS = "just.persons.tenantIds";
    static final String GROUPS = "just.people.userGroup";
    static final String MEMBERS = "just.people.userGroupMembers";

    private static final String GROUP_PREFIX = "USER_GROUP,";
    private static final String ALL_USERS_NAME = "All users";
    private static final Pattern SCIM_GROUP = Pattern.compile("/scim/groups/([^/]+)");
    private static final Pattern PERSON = Pattern.compile("/persons/([^/]+)");

    private record Group(UUID id, String tenantId, String name, boolean allTenantUsers, Set<String> members) {
    }

    private final StandInKafka _kafka;
    private final StandInKafka.Feed _feed;
    private final String _version;
    private final JsonNode _config;
    /** Profile id ("PROFILE,<n>") -> the person as last published. */
    private final Map<String, JsonNode> _persons = new HashMap<>();
    /** Profile id -> its tenants. */
    private final Map<String, Set<String>> _tenants = new HashMap<>();
    private final Map<UUID, Group> _groups = new LinkedHashMap<>();

    PeopleHandler(final StandInKafka kafka, final String version, final JsonNode config) {
        _kafka = kafka;
        _version = version;
        _config = config;
        _feed = kafka.follow("people", java.util.List.of(PERSONS, PERSON_TENANTS), this::apply);
    }

    private synchronized void apply(final ConsumerRecord<String, String> record) {
        final String profileId = profileId(record.key());
        try {
            if (record.topic().equals(PERSONS)) {
                if (record.value() == null) {
                    _persons.remove(profileId);
                } else {
                    _persons.put(profileId, StandInHttp.JSON.readTree(record.value()));
                }
            } else if (record.value() == null) {
                _tenants.remove(profileId);
            } else {
                final Set<String> tenants = new TreeSet<>();
                StandInHttp.JSON.readTree(record.value()).forEach(tenant -> tenants.add(tenant.asText()));
                _tenants.put(profileId, tenants);
            }
        } catch (final IOException e) {
            throw new IllegalArgumentException("not JSON: " + record.value(), e);
        }
    }

    /** "PROFILE,12", "PERSON,12" and "12" all name the profile "PROFILE,12". */
    private static String profileId(final String id) {
        if (id == null) {
            throw new IllegalArgumentException("record without key");
        }
        return "PROFILE," + Long.parseLong(id.substring(id.lastIndexOf(',') + 1).trim());
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        try (exchange) {
            final String path = StandInHttp.path(exchange);
            final Map<String, String> query = StandInHttp.query(exchange);
            final Matcher scimGroup = SCIM_GROUP.matcher(path);
            final Matcher person = PERSON.matcher(path);
            try {
                if (StandInHttp.is(exchange, "POST") && path.equals("/status")) {
                    synchronized (this) {
                        StandInHttp.send(exchange, _feed.isRunning() ? 200 : 503,
                            Map.of("feed", _feed.isRunning() ? "UP" : "WAITING_FOR_KAFKA", "persons", _persons.size(), "groups", _groups.size()));
                    }
                } else if (StandInHttp.is(exchange, "GET") && path.equals("/version")) {
                    StandInHttp.sendText(exchange, 200, _version);
                } else if (StandInHttp.is(exchange, "GET") && path.equals("/config")) {
                    StandInHttp.send(exchange, 200, _config);
                } else if (StandInHttp.is(exchange, "POST") && path.equals("/publish/groups")) {
                    StandInHttp.send(exchange, 200, Map.of("published", publishAll()));
                } else if (StandInHttp.is(exchange, "POST") && path.equals("/reindex/groups")) {
                    StandInHttp.send(exchange, 200, Map.of("changedMemberships", reindex()));
                } else if (StandInHttp.is(exchange, "PUT") && path.equals("/migrate/allUsersRole")) {
                    StandInHttp.send(exchange, 200, Map.of("allUsersGroups", migrateAllUsersRole()));
                } else if (StandInHttp.is(exchange, "POST") && path.equals("/usergroup/create")) {
                    final Group group = save(new Group(UUID.randomUUID(), required(query, "tenantId"), required(query, "name"), false,
                        new TreeSet<>()));
                    StandInHttp.send(exchange, 200, GROUP_PREFIX + group.id());
                } else if (StandInHttp.is(exchange, "POST") && path.equals("/scim/groups")) {
                    final JsonNode body = StandInHttp.json(exchange);
                    final UUID id = groupId(body.path("id"));
                    synchronized (this) {
                        if (_groups.containsKey(id)) {
                            StandInHttp.send(exchange, 409, Map.of("message", "group " + id + " exists"));
                            return;
                        }
                        StandInHttp.send(exchange, 200, view(save(scimGroup(id, required(query, "tenantId"), body))));
                    }
                } else if ((StandInHttp.is(exchange, "PUT") || StandInHttp.is(exchange, "DELETE")) && scimGroup.matches()) {
                    final UUID id = groupId(StandInHttp.JSON.getNodeFactory().textNode(scimGroup.group(1)));
                    final String tenantId = required(query, "tenantId");
                    synchronized (this) {
                        final Group existing = _groups.get(id);
                        if (existing == null || !existing.tenantId().equals(tenantId)) {
                            StandInHttp.send(exchange, 404, Map.of("message", "no group " + id + " in tenant " + tenantId));
                        } else if (StandInHttp.is(exchange, "PUT")) {
                            StandInHttp.send(exchange, 200, view(save(scimGroup(id, tenantId, StandInHttp.json(exchange)))));
                        } else {
                            delete(existing);
                            StandInHttp.sendEmpty(exchange, 204);
                        }
                    }
                } else if (StandInHttp.is(exchange, "GET") && person.matches()) {
                    synchronized (this) {
                        final String profileId = profileId(person.group(1));
                        final JsonNode data = _persons.get(profileId);
                        if (data == null) {
                            StandInHttp.send(exchange, 404, Map.of("message", "no person " + profileId));
                        } else {
                            StandInHttp.send(exchange, 200, Map.of("person", data, "tenants", _tenants.getOrDefault(profileId, Set.of())));
                        }
                    }
                } else {
                    StandInHttp.notServed(exchange);
                }
            } catch (final IllegalArgumentException | IllegalStateException e) {
                StandInHttp.send(exchange, 400, Map.of("message", String.valueOf(e.getMessage())));
            }
        }
    }

    private static String required(final Map<String, String> query, final String name) {
        final String value = query.get(name);
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException("no " + name);
        }
        return value;
    }

    /** A group id as "USER_GROUP,<uuid>", a bare UUID or {"id": ...}. */
    private static UUID groupId(final JsonNode id) {
        final String text = id.isObject() ? id.path("id").asText() : id.asText();
        if (text.isBlank()) {
            throw new IllegalArgumentException("no group id");
        }
        return UUID.fromString(text.replace(GROUP_PREFIX, "").trim());
    }

    private static Group scimGroup(final UUID id, final String tenantId, final JsonNode body) {
        final String name = body.path("name").asText();
        if (name.isBlank()) {
            throw new IllegalArgumentException("no group name");
        }
        final Set<String> members = new TreeSet<>();
        body.path("members").forEach(member -> members.add(profileId(member.asText())));
        return new Group(id, tenantId, name, false, members);
    }

    private static Map<String, Object> view(final Group group) {
        return Map.of("id", GROUP_PREFIX + group.id(), "tenantId", group.tenantId(), "name", group.name(), "members", group.members());
    }

    /** Stores the group and publishes it with the changes of its members. */
    private synchronized Group save(final Group group) {
        final Group before = _groups.put(group.id(), group);
        publishGroup(group);
        final Set<String> removed = new LinkedHashSet<>(before == null ? Set.of() : before.members());
        removed.removeAll(group.members());
        removed.forEach(member -> _kafka.send(MEMBERS, GROUP_PREFIX + group.id() + "@" + member, "false"));
        group.members().stream().filter(member -> before == null || !before.members().contains(member))
            .forEach(member -> _kafka.send(MEMBERS, GROUP_PREFIX + group.id() + "@" + member, "true"));
        return group;
    }

    private synchronized void delete(final Group group) {
        _groups.remove(group.id());
        group.members().forEach(member -> _kafka.send(MEMBERS, GROUP_PREFIX + group.id() + "@" + member, "false"));
        _kafka.send(GROUPS, GROUP_PREFIX + group.id(), null);
    }

    private void publishGroup(final Group group) {
        final Map<String, Object> value = new LinkedHashMap<>();
        value.put("groupId", GROUP_PREFIX + group.id());
        value.put("name", group.name());
        value.put("tenantId", group.tenantId());
        value.put("isAllTenantUsersGroup", group.allTenantUsers());
        try {
            _kafka.send(GROUPS, GROUP_PREFIX + group.id(), StandInHttp.JSON.writeValueAsString(value));
        } catch (final IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized int publishAll() {
        for (final Group group : _groups.values()) {
            publishGroup(group);
            group.members().forEach(member -> _kafka.send(MEMBERS, GROUP_PREFIX + group.id() + "@" + member, "true"));
        }
        return _groups.size();
    }

    private boolean deleted(final String profileId) {
        final JsonNode person = _persons.get(profileId);
        return person == null || person.path("deleted").asBoolean();
    }

    /** The persons that belong to the tenant and are not deleted. */
    private Set<String> personsOf(final String tenantId) {
        final Set<String> persons = new TreeSet<>();
        _tenants.forEach((profileId, tenants) -> {
            if (tenants.contains(tenantId) && !deleted(profileId)) {
                persons.add(profileId);
            }
        });
        return persons;
    }

    private synchronized int reindex() {
        int changed = 0;
        for (final Group group : java.util.List.copyOf(_groups.values())) {
            final Set<String> members = new TreeSet<>(group.allTenantUsers() ? personsOf(group.tenantId()) : group.members());
            members.removeIf(this::deleted);
            if (!members.equals(group.members())) {
                final Set<String> difference = new TreeSet<>(members);
                difference.addAll(group.members());
                difference.removeIf(member -> members.contains(member) && group.members().contains(member));
                changed += difference.size();
                save(new Group(group.id(), group.tenantId(), group.name(), group.allTenantUsers(), members));
            }
        }
        return changed;
    }

    private synchronized int migrateAllUsersRole() {
        final Set<String> tenants = new TreeSet<>();
        _tenants.values().forEach(tenants::addAll);
        for (final String tenantId : tenants) {
            final Group existing = _groups.values().stream()
                .filter(group -> group.allTenantUsers() && group.tenantId().equals(tenantId)).findFirst().orElse(null);
            save(new Group(existing != null ? existing.id() : UUID.randomUUID(), tenantId, ALL_USERS_NAME, true, personsOf(tenantId)));
        }
        return tenants.size();
    }
}
