// Stand-in for the maker's import service (just-import.internalApi.url), as the program's
// JustImportApiConnectorImpl and TriggerJustImportUserGroupImportService call it: imports a
// tenant's user groups from what it knows of them, the groups on just.people.userGroup and the
// memberships the program's directory imports publish on just.people.import.userGroupMembers
// (key "PROFILE,<n>@USER_GROUP,<uuid>", value {} or a tombstone), and counts what changed since
// the tenant's last import.

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.kafka.clients.consumer.ConsumerRecord;

/**
 * Relative to the mount path:
 * <ul>
 * <li>GET /monitoring/health: 200 while the feed runs, else 503</li>
 * <li>GET /import/userGroups/{tenantId}: {"successfulGroups", "successfulMembers", "insertedGroups",
 * "updatedGroups", "skipped", "errors"}: the tenant's groups, their members, the groups new or
 * changed since the last import of the tenant, the unchanged ones, and the memberships of the
 * tenant's groups whose member is no profile</li>
 * <li>POST /import/userGroups/republish?method=SCIM: true once the groups that came by SCIM are
 * published again (SCIM clients reach the import service's own gateway, so none here)</li>
 * <li>GET /runs: the runs it did</li>
 * </ul>
 */
final class ImportHandler implements HttpHandler {

    static final String IMPORT_MEMBERS = "just.people.import.userGroupMembers";

    private static final Pattern USER_GROUPS = Pattern.compile("/import/userGroups/([^/]+)");

    private final StandInKafka.Feed _feed;
    /** Group ("USER_GROUP,<uuid>") -> its tenant (a bare UUID). */
    private final Map<String, String> _tenants = new HashMap<>();
    /** Group -> its imported members. */
    private final Map<String, Set<String>> _members = new HashMap<>();
    /** Tenant -> group -> its members at the tenant's last import. */
    private final Map<String, Map<String, Set<String>>> _lastImport = new HashMap<>();
    private final StandInHttp.Runs _runs = new StandInHttp.Runs();

    ImportHandler(final StandInKafka kafka) {
        _feed = kafka.follow("import", List.of(PeopleHandler.GROUPS, IMPORT_MEMBERS), this::apply);
    }

    private synchronized void apply(final ConsumerRecord<String, String> record) {
        if (record.key() == null) {
            return;
        }
        if (record.topic().equals(PeopleHandler.GROUPS)) {
            if (record.value() == null) {
                _tenants.remove(record.key());
            } else {
                try {
                    final JsonNode group = StandInHttp.JSON.readTree(record.value());
                    _tenants.put(record.key(), group.path("tenantId").asText().replace("TENANT,", ""));
                } catch (final IOException e) {
                    throw new IllegalArgumentException("not JSON: " + record.value(), e);
                }
            }
            return;
        }
        final int at = record.key().lastIndexOf('@');
        if (at < 0) {
            throw new IllegalArgumentException("not <member>@<group>: " + record.key());
        }
        final Set<String> members = _members.computeIfAbsent(record.key().substring(at + 1), key -> new TreeSet<>());
        if (record.value() == null) {
            members.remove(record.key().substring(0, at));
        } else {
            members.add(record.key().substring(0, at));
        }
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        try (exchange) {
            final String path = StandInHttp.path(exchange);
            final Matcher userGroups = USER_GROUPS.matcher(path);
            if (StandInHttp.is(exchange, "GET") && path.equals("/monitoring/health")) {
                StandInHttp.send(exchange, _feed.isRunning() ? 200 : 503, Map.of("status", _feed.isRunning() ? "UP" : "WAITING_FOR_KAFKA"));
            } else if (StandInHttp.is(exchange, "POST") && path.equals("/import/userGroups/republish")) {
                _runs.record("republishUserGroups", Map.of("method", String.valueOf(StandInHttp.query(exchange).get("method")), "groups", 0));
                StandInHttp.send(exchange, 200, true);
            } else if (StandInHttp.is(exchange, "GET") && userGroups.matches()) {
                final Map<String, Integer> result = importUserGroups(userGroups.group(1).replace("TENANT,", ""));
                _runs.record("importUserGroups", Map.of("tenantId", userGroups.group(1), "result", result));
                StandInHttp.send(exchange, 200, result);
            } else if (StandInHttp.is(exchange, "GET") && path.equals("/runs")) {
                StandInHttp.send(exchange, 200, _runs.all());
            } else {
                StandInHttp.notServed(exchange);
            }
        }
    }

    private synchronized Map<String, Integer> importUserGroups(final String tenantId) {
        final Map<String, Set<String>> groups = new HashMap<>();
        _tenants.forEach((group, tenant) -> {
            if (tenant.equals(tenantId)) {
                groups.put(group, Set.copyOf(_members.getOrDefault(group, Set.of())));
            }
        });
        final Map<String, Set<String>> last = _lastImport.getOrDefault(tenantId, Map.of());
        int inserted = 0;
        int updated = 0;
        int members = 0;
        int errors = 0;
        for (final Map.Entry<String, Set<String>> group : groups.entrySet()) {
            if (!last.containsKey(group.getKey())) {
                inserted++;
            } else if (!last.get(group.getKey()).equals(group.getValue())) {
                updated++;
            }
            for (final String member : group.getValue()) {
                if (member.startsWith("PROFILE,")) {
                    members++;
                } else {
                    errors++;
                }
            }
        }
        _lastImport.put(tenantId, groups);
        return Map.of("successfulGroups", groups.size(), "successfulMembers", members, "insertedGroups", inserted,
            "updatedGroups", updated, "skipped", groups.size() - inserted - updated, "errors", errors);
    }
}
