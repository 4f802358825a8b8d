// Stand-in for the maker's search service (just.search.service.baseUrl), as the program's
// SearchInternalApiConnector calls it: an index of the profiles, user groups and drive files it
// reads from the program's topics (just.persons, just.people.userGroup, just.drive.documents),
// rebuilt on request per search type, with content chunks (one per indexed item) whose item is
// gone cleaned up on request.

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.kafka.clients.consumer.ConsumerRecord;

/**
 * Relative to the mount path:
 * <ul>
 * <li>GET /internal/monitoring/health: 200 while the feed runs, else 503; GET /internal/version:
 * the platform version</li>
 * <li>POST /internal/reindexAll, /internal/reindex/{searchType} (PROFILE, USER_GROUP, DRIVE_FILE;
 * the other types' sources don't run here): the index of the type(s) is built again from the items
 * that exist</li>
 * <li>POST /internal/reindexEmbeddings: recorded with the number of indexed items</li>
 * <li>POST /internal/cleanupOrphanContentChunks: removes the chunks whose item no longer exists
 * and answers their number</li>
 * <li>GET /runs: the runs it did</li>
 * </ul>
 */
final class SearchHandler implements HttpHandler {

    private static final Map<String, String> TYPE_OF_TOPIC = Map.of(PeopleHandler.PERSONS, "PROFILE",
        PeopleHandler.GROUPS, "USER_GROUP", DriveHandler.DOCUMENTS, "DRIVE_FILE");

    private final StandInKafka.Feed _feed;
    private final String _version;
    /** Search type -> ids of the items that exist now. */
    private final Map<String, Set<String>> _items = new HashMap<>();
    /** Search type -> ids of the items with a content chunk in the index. */
    private final Map<String, Set<String>> _chunks = new HashMap<>();
    private final StandInHttp.Runs _runs = new StandInHttp.Runs();

    SearchHandler(final StandInKafka kafka, final String version) {
        _version = version;
        _feed = kafka.follow("search", List.copyOf(TYPE_OF_TOPIC.keySet()), this::apply);
    }

    private synchronized void apply(final ConsumerRecord<String, String> record) {
        if (record.key() == null) {
            return;
        }
        final String type = TYPE_OF_TOPIC.get(record.topic());
        final String id = record.topic().equals(DriveHandler.DOCUMENTS) ? record.key().replaceAll(";.*$", "") : record.key();
        final Set<String> items = _items.computeIfAbsent(type, key -> new TreeSet<>());
        boolean exists = record.value() != null;
        if (exists && type.equals("PROFILE")) {
            try {
                final JsonNode person = StandInHttp.JSON.readTree(record.value());
                exists = !person.path("deleted").asBoolean();
            } catch (final IOException e) {
                throw new IllegalArgumentException("not JSON: " + record.value(), e);
            }
        }
        if (exists) {
            items.add(id);
            // New and changed items are indexed as they come.
            _chunks.computeIfAbsent(type, key -> new TreeSet<>()).add(id);
        } else {
            items.remove(id);
        }
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        try (exchange) {
            final String path = StandInHttp.path(exchange);
            final boolean post = StandInHttp.is(exchange, "POST");
            if (StandInHttp.is(exchange, "GET") && path.equals("/internal/monitoring/health")) {
                StandInHttp.send(exchange, _feed.isRunning() ? 200 : 503, Map.of("status", _feed.isRunning() ? "UP" : "WAITING_FOR_KAFKA"));
            } else if (StandInHttp.is(exchange, "GET") && path.equals("/internal/version")) {
                StandInHttp.sendText(exchange, 200, _version);
            } else if (post && path.equals("/internal/reindexAll")) {
                StandInHttp.send(exchange, 200, _runs.record("reindexAll", reindex(TYPE_OF_TOPIC.values())));
            } else if (post && path.startsWith("/internal/reindex/")) {
                StandInHttp.send(exchange, 200, _runs.record("reindex", reindex(List.of(path.substring("/internal/reindex/".length())))));
            } else if (post && path.equals("/internal/reindexEmbeddings")) {
                synchronized (this) {
                    StandInHttp.send(exchange, 200, _runs.record("reindexEmbeddings",
                        Map.of("items", _chunks.values().stream().mapToInt(Set::size).sum())));
                }
            } else if (post && path.equals("/internal/cleanupOrphanContentChunks")) {
                final long removed = cleanup();
                _runs.record("cleanupOrphanContentChunks", Map.of("removed", removed));
                StandInHttp.send(exchange, 200, removed);
            } else if (StandInHttp.is(exchange, "GET") && path.equals("/runs")) {
                StandInHttp.send(exchange, 200, _runs.all());
            } else {
                StandInHttp.notServed(exchange);
            }
        }
    }

    private synchronized Map<String, Object> reindex(final java.util.Collection<String> types) {
        final Map<String, Object> indexed = new LinkedHashMap<>();
        for (final String type : types) {
            final Set<String> items = _items.getOrDefault(type, Set.of());
            _chunks.put(type, new TreeSet<>(items));
            indexed.put(type, items.size());
        }
        return Map.of("indexed", indexed);
    }

    private synchronized long cleanup() {
        long removed = 0;
        for (final Map.Entry<String, Set<String>> chunks : _chunks.entrySet()) {
            final Set<String> items = _items.getOrDefault(chunks.getKey(), Set.of());
            final int before = chunks.getValue().size();
            chunks.getValue().retainAll(items);
            removed += before - chunks.getValue().size();
        }
        return removed;
    }
}
