// Stand-in for the maker's notification service (just-notification.internalApi.url): the in-app
// notifications the program's notification client sends on the topic "notifications"
// (de.braretix.notificationclient.NotificationKafkaProducer), kept per receiver, and the mobile push
// tokens the program hands over (PushTokenMigrationUpdateProcessor) and deletes at a mobile logout
// (MobilePushTokenDeletionService).

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.kafka.clients.consumer.ConsumerRecord;

/**
 * Relative to the mount path:
 * <ul>
 * <li>GET /mobile-push-token-migration/import: "ready" while the feed runs; POST the same path
 * [{"token", "platform", "userId", "locale", "iosSilenceAlerts", "createdAt", "updatedAt"}]: the
 * tokens are kept per profile</li>
 * <li>DELETE /notification/mobilepush?profileId=: removes the profile's push tokens</li>
 * <li>GET /notification/mobilepush?profileId=: the profile's push tokens; GET
 * /notifications?receiver=: the notifications sent to the receiver (for a run to read them)</li>
 * </ul>
 */
final class NotificationHandler implements HttpHandler {

    static final String NOTIFICATIONS = "notifications";

    private final StandInKafka.Feed _feed;
    /** Receiver ("PROFILE,<n>") -> the notifications for it, oldest first. */
    private final Map<String, List<JsonNode>> _notifications = new ConcurrentHashMap<>();
    /** Profile -> token -> the push token as handed over. */
    private final Map<String, Map<String, JsonNode>> _pushTokens = new ConcurrentHashMap<>();

    NotificationHandler(final StandInKafka kafka) {
        _feed = kafka.follow("notification", List.of(NOTIFICATIONS), this::apply);
    }

    private void apply(final ConsumerRecord<String, String> record) {
        if (record.value() == null) {
            return;
        }
        try {
            final JsonNode notification = StandInHttp.JSON.readTree(record.value());
            for (final JsonNode receiver : notification.path("receivers")) {
                final List<JsonNode> received = _notifications.computeIfAbsent(receiver.asText(), key -> new ArrayList<>());
                synchronized (received) {
                    received.add(notification);
                }
            }
        } catch (final IOException e) {
            throw new IllegalArgumentException("not JSON: " + record.value(), e);
        }
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        try (exchange) {
            final String path = StandInHttp.path(exchange);
            final Map<String, String> query = StandInHttp.query(exchange);
            try {
                if (StandInHttp.is(exchange, "GET") && path.equals("/mobile-push-token-migration/import")) {
                    StandInHttp.sendText(exchange, _feed.isRunning() ? 200 : 503, _feed.isRunning() ? "ready" : "waiting for Kafka");
                } else if (StandInHttp.is(exchange, "POST") && path.equals("/mobile-push-token-migration/import")) {
                    for (final JsonNode token : StandInHttp.json(exchange)) {
                        final String value = token.path("token").asText();
                        final String userId = token.path("userId").asText();
                        if (value.isBlank() || userId.isBlank()) {
                            throw new IllegalArgumentException("a push token needs token and userId: " + token);
                        }
                        _pushTokens.computeIfAbsent(userId, key -> new ConcurrentHashMap<>()).put(value, token);
                    }
                    StandInHttp.sendEmpty(exchange, 200);
                } else if (path.equals("/notification/mobilepush") && query.get("profileId") != null) {
                    if (StandInHttp.is(exchange, "DELETE")) {
                        _pushTokens.remove(query.get("profileId"));
                        StandInHttp.sendEmpty(exchange, 204);
                    } else if (StandInHttp.is(exchange, "GET")) {
                        StandInHttp.send(exchange, 200, _pushTokens.getOrDefault(query.get("profileId"), Map.of()).values());
                    } else {
                        StandInHttp.notServed(exchange);
                    }
                } else if (StandInHttp.is(exchange, "GET") && path.equals("/notifications") && query.get("receiver") != null) {
                    final List<JsonNode> received = _notifications.getOrDefault(query.get("receiver"), List.of());
                    synchronized (received) {
                        StandInHttp.send(exchange, 200, List.copyOf(received));
                    }
                } else {
                    StandInHttp.notServed(exchange);
                }
            } catch (final IllegalArgumentException e) {
                StandInHttp.send(exchange, 400, Map.of("message", String.valueOf(e.getMessage())));
            }
        }
    }
}
