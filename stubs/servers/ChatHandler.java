// Stand-in for the maker's chat service (just-chat-service.internalApi.url), as the program's
// ChatServiceInternalApiConnectorImpl and MobilePushTokenDeletionService call it: keeps each person's
// chat e-mail notification setting, and the chats' permissions, which it learns from the program's
// permission topic (items of type CONVERSATION), and records the runs it was asked for.

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.kafka.clients.consumer.ConsumerRecord;

/**
 * Relative to the mount path:
 * <ul>
 * <li>GET /monitoring/health: 200 while the feed runs, else 503; GET /version: the platform
 * version</li>
 * <li>POST /settings/chatNotifications [personId, ...]: {personId: enabled} for the persons that
 * set it (the others are left out, so the program applies its default)</li>
 * <li>POST /settings/chatNotifications/{personId}/enable | /disable</li>
 * <li>DELETE /push?profileId=: forgets the profile's chat push devices (recorded)</li>
 * <li>POST /publish/permissions: publishes the conversations it knows as permission items again;
 * POST /xmpp/resyncChatNodes, /search/reindexAll, /search/reindexChatsInCommonCore,
 * /search/reindexChatCore: recorded with the number of conversations they cover</li>
 * <li>GET /runs: the runs it did</li>
 * </ul>
 */
final class ChatHandler implements HttpHandler {

    private static final Pattern SETTING = Pattern.compile("/settings/chatNotifications/(\\d+)/(enable|disable)");
    private static final String CONVERSATION = "CONVERSATION,";

    private final StandInKafka _kafka;
    private final StandInKafka.Feed _feed;
    private final String _version;
    private final Map<Long, Boolean> _notificationSettings = new ConcurrentHashMap<>();
    /** Conversation item id -> its permission item as last published. */
    private final Map<String, String> _conversations = new ConcurrentHashMap<>();
    private final StandInHttp.Runs _runs = new StandInHttp.Runs();

    ChatHandler(final StandInKafka kafka, final String version) {
        _kafka = kafka;
        _version = version;
        _feed = kafka.follow("chat", java.util.List.of(DriveHandler.PERMISSION_ITEMS), this::apply);
    }

    private void apply(final ConsumerRecord<String, String> record) {
        if (record.key() != null && record.key().startsWith(CONVERSATION)) {
            if (record.value() == null) {
                _conversations.remove(record.key());
            } else {
                _conversations.put(record.key(), record.value());
            }
        }
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        try (exchange) {
            final String path = StandInHttp.path(exchange);
            final Matcher setting = SETTING.matcher(path);
            final boolean post = StandInHttp.is(exchange, "POST");
            try {
                if (StandInHttp.is(exchange, "GET") && path.equals("/monitoring/health")) {
                    StandInHttp.send(exchange, _feed.isRunning() ? 200 : 503, Map.of("status", _feed.isRunning() ? "UP" : "WAITING_FOR_KAFKA"));
                } else if (StandInHttp.is(exchange, "GET") && path.equals("/version")) {
                    StandInHttp.sendText(exchange, 200, _version);
                } else if (post && path.equals("/settings/chatNotifications")) {
                    final Map<String, Boolean> answer = new LinkedHashMap<>();
                    for (final JsonNode personId : StandInHttp.json(exchange)) {
                        final Boolean enabled = _notificationSettings.get(personId.asLong());
                        if (enabled != null) {
                            answer.put(String.valueOf(personId.asLong()), enabled);
                        }
                    }
                    StandInHttp.send(exchange, 200, answer);
                } else if (post && setting.matches()) {
                    _notificationSettings.put(Long.parseLong(setting.group(1)), setting.group(2).equals("enable"));
                    StandInHttp.sendEmpty(exchange, 200);
                } else if (StandInHttp.is(exchange, "DELETE") && path.equals("/push")) {
                    final String profileId = StandInHttp.query(exchange).get("profileId");
                    if (profileId == null || profileId.isBlank()) {
                        throw new IllegalArgumentException("no profileId");
                    }
                    // The mobile apps register their devices with the chat service itself; none do here.
                    _runs.record("deletePushTokens", Map.of("profileId", profileId));
                    StandInHttp.sendEmpty(exchange, 204);
                } else if (post && path.equals("/publish/permissions")) {
                    int published = 0;
                    for (final Map.Entry<String, String> conversation : new TreeSet<>(_conversations.keySet()).stream()
                            .map(key -> Map.entry(key, _conversations.get(key))).toList()) {
                        if (conversation.getValue() != null) {
                            _kafka.send(DriveHandler.PERMISSION_ITEMS, conversation.getKey(), conversation.getValue());
                            published++;
                        }
                    }
                    StandInHttp.send(exchange, 200, _runs.record("publishPermissions", Map.of("conversations", published)));
                } else if (post && (path.equals("/xmpp/resyncChatNodes") || path.startsWith("/search/reindex"))) {
                    StandInHttp.send(exchange, 200, _runs.record(path.substring(path.lastIndexOf('/') + 1),
                        Map.of("conversations", _conversations.size())));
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
}
