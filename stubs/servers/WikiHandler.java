// Stand-in for the maker's wiki service (just-wiki.internalApi.url), as the program's
// WikiInternalApiConnectorImpl calls it: knows the wikis, chapters and articles whose permission
// items are on the program's permission topic (items of type WIKI_WIKI, WIKI_CHAPTER,
// WIKI_ARTICLE) with the names their records carry, answers wiki names by id, publishes the items
// again on request and records its reindex and drive-sync runs.

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.kafka.clients.consumer.ConsumerRecord;

/**
 * Relative to the mount path:
 * <ul>
 * <li>GET /monitoring/health: 200 while the feed runs, else 503; GET /version: the platform
 * version</li>
 * <li>POST /wikiNamesByIds ["WIKI_WIKI,&lt;id&gt;", ...]: {id: name} for the known wikis</li>
 * <li>POST /publish/permissions: publishes the known items again</li>
 * <li>POST /search/reindexAll, /search/reindexWikis, /search/reindexChapters,
 * /search/reindexArticles, /drive/syncAll: recorded with the number of items they cover</li>
 * <li>GET /runs: the runs it did</li>
 * </ul>
 */
final class WikiHandler implements HttpHandler {

    private static final List<String> TYPES = List.of("WIKI_WIKI,", "WIKI_CHAPTER,", "WIKI_ARTICLE,");

    private final StandInKafka _kafka;
    private final StandInKafka.Feed _feed;
    private final String _version;
    private final Map<String, String> _items = new LinkedHashMap<>();
    private final StandInHttp.Runs _runs = new StandInHttp.Runs();

    WikiHandler(final StandInKafka kafka, final String version) {
        _kafka = kafka;
        _version = version;
        _feed = kafka.follow("wiki", List.of(DriveHandler.PERMISSION_ITEMS), this::apply);
    }

    private synchronized void apply(final ConsumerRecord<String, String> record) {
        if (record.key() != null && TYPES.stream().anyMatch(record.key()::startsWith)) {
            if (record.value() == null) {
                _items.remove(record.key());
            } else {
                _items.put(record.key(), record.value());
            }
        }
    }

    /** Which of the items' kinds a path of the form /search/reindexXxx covers. */
    private synchronized long count(final String prefix) {
        return _items.keySet().stream().filter(id -> prefix == null || id.startsWith(prefix)).count();
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        try (exchange) {
            final String path = StandInHttp.path(exchange);
            final boolean post = StandInHttp.is(exchange, "POST");
            try {
                if (StandInHttp.is(exchange, "GET") && path.equals("/monitoring/health")) {
                    StandInHttp.send(exchange, _feed.isRunning() ? 200 : 503, Map.of("status", _feed.isRunning() ? "UP" : "WAITING_FOR_KAFKA"));
                } else if (StandInHttp.is(exchange, "GET") && path.equals("/version")) {
                    StandInHttp.sendText(exchange, 200, _version);
                } else if (post && path.equals("/wikiNamesByIds")) {
                    final Map<String, String> names = new LinkedHashMap<>();
                    for (final JsonNode id : StandInHttp.json(exchange)) {
                        final String wikiId = id.isObject() ? id.path("id").asText() : id.asText();
                        final String key = wikiId.startsWith("WIKI_WIKI,") ? wikiId : "WIKI_WIKI," + wikiId;
                        final String name = name(key);
                        if (name != null) {
                            names.put(key, name);
                        }
                    }
                    StandInHttp.send(exchange, 200, names);
                } else if (post && path.equals("/publish/permissions")) {
                    final Map<String, String> items;
                    synchronized (this) {
                        items = new LinkedHashMap<>(_items);
                    }
                    items.forEach((key, value) -> _kafka.send(DriveHandler.PERMISSION_ITEMS, key, value));
                    StandInHttp.send(exchange, 200, _runs.record("publishPermissions", Map.of("items", items.size())));
                } else if (post && (path.startsWith("/search/reindex") || path.equals("/drive/syncAll"))) {
                    final String prefix = switch (path) {
                        case "/search/reindexWikis" -> "WIKI_WIKI,";
                        case "/search/reindexChapters" -> "WIKI_CHAPTER,";
                        case "/search/reindexArticles" -> "WIKI_ARTICLE,";
                        default -> null;
                    };
                    StandInHttp.send(exchange, 200, _runs.record(path.substring(1), Map.of("items", count(prefix))));
                } else if (StandInHttp.is(exchange, "GET") && path.equals("/runs")) {
                    StandInHttp.send(exchange, 200, _runs.all());
                } else {
                    StandInHttp.notServed(exchange);
                }
            } catch (final IllegalArgumentException e) {
                StandInHttp.send(exchange, 400, Map.of("message", String.valueOf(e.getMessage())));
            }
        }
    }

    private synchronized String name(final String key) throws IOException {
        final String value = _items.get(key);
        if (value == null) {
            return null;
        }
        final JsonNode item = StandInHttp.JSON.readTree(value);
        return item.hasNonNull("name") ? item.get("name").asText() : null;
    }
}
