// Stand-in for the maker's news service (just-news.internal.url), as the program's
// NewsInternalApiConnector calls it: knows the channels and posts the program migrates to it on
// just.toro.migration.news (ChannelMigrationService, PostMigrationService), publishes their
// permission items again on request and records its reindex runs.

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
 * <li>POST /republish/permissions: each channel becomes a permission item (below its tenant when
 * the channel names one), each post one below its channel</li>
 * <li>POST /search/reindex: recorded with the number of channels and posts</li>
 * <li>GET /runs: the runs it did</li>
 * </ul>
 */
final class NewsHandler implements HttpHandler {

    static final String MIGRATION = "just.toro.migration.news";

    private final StandInKafka _kafka;
    private final StandInKafka.Feed _feed;
    private final String _version;
    /** Channel or post id -> its migrated data. */
    private final Map<String, JsonNode> _items = new LinkedHashMap<>();
    private final StandInHttp.Runs _runs = new StandInHttp.Runs();

    NewsHandler(final StandInKafka kafka, final String version) {
        _kafka = kafka;
        _version = version;
        _feed = kafka.follow("news", List.of(MIGRATION), this::apply);
    }

    private synchronized void apply(final ConsumerRecord<String, String> record) {
        if (record.key() == null || record.value() == null) {
            // The end of the migration is a key without value.
            return;
        }
        try {
            _items.put(record.key(), StandInHttp.JSON.readTree(record.value()));
        } catch (final IOException e) {
            throw new IllegalArgumentException("not JSON: " + record.value(), e);
        }
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        try (exchange) {
            final String path = StandInHttp.path(exchange);
            if (StandInHttp.is(exchange, "GET") && path.equals("/monitoring/health")) {
                StandInHttp.send(exchange, _feed.isRunning() ? 200 : 503, Map.of("status", _feed.isRunning() ? "UP" : "WAITING_FOR_KAFKA"));
            } else if (StandInHttp.is(exchange, "GET") && path.equals("/version")) {
                StandInHttp.sendText(exchange, 200, _version);
            } else if (StandInHttp.is(exchange, "POST") && path.equals("/republish/permissions")) {
                StandInHttp.send(exchange, 200, _runs.record("republishPermissions", Map.of("items", republish())));
            } else if (StandInHttp.is(exchange, "POST") && path.equals("/search/reindex")) {
                synchronized (this) {
                    StandInHttp.send(exchange, 200, _runs.record("reindex", Map.of("items", _items.size())));
                }
            } else if (StandInHttp.is(exchange, "GET") && path.equals("/runs")) {
                StandInHttp.send(exchange, 200, _runs.all());
            } else {
                StandInHttp.notServed(exchange);
            }
        }
    }

    private synchronized int republish() throws IOException {
        for (final Map.Entry<String, JsonNode> item : _items.entrySet()) {
            final JsonNode data = item.getValue();
            final String parent = data.hasNonNull("channelId") ? data.get("channelId").asText()
                : data.hasNonNull("tenantId") ? "TENANT," + data.get("tenantId").asText().replace("TENANT,", "") : null;
            final Map<String, Object> value = new LinkedHashMap<>();
            value.put("id", item.getKey());
            value.put("parentId", parent);
            value.put("markers", List.of());
            _kafka.send(DriveHandler.PERMISSION_ITEMS, item.getKey(), StandInHttp.JSON.writeValueAsString(value));
        }
        return _items.size();
    }
}
