// Stand-in for the maker's AI service (just-ai.internalApi.url), as the program's
// AiInternalApiConnector calls it: whether a tenant has a language model, from the LLM settings the
// administration service publishes with each tenant on just.tenants.

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.kafka.clients.consumer.ConsumerRecord;

/**
 * Relative to the mount path: GET /llm/available?tenantId=: true when the tenant's record on
 * just.tenants carries LLM settings (an object in "llmSettings"), else false.
 */
final class AiHandler implements HttpHandler {

    /** Tenant id (a bare UUID) -> its LLM settings. */
    private final Map<String, JsonNode> _llmSettings = new ConcurrentHashMap<>();

    AiHandler(final StandInKafka kafka) {
        kafka.follow("ai", List.of(AdminHandler.TENANTS), this::apply);
    }

    private void apply(final ConsumerRecord<String, String> record) {
        if (record.key() == null) {
            return;
        }
        final String tenantId = record.key().replace("TENANT,", "").trim();
        try {
            final JsonNode settings = record.value() == null ? null : StandInHttp.JSON.readTree(record.value()).get("llmSettings");
            if (settings != null && settings.isObject()) {
                _llmSettings.put(tenantId, settings);
            } else {
                _llmSettings.remove(tenantId);
            }
        } catch (final IOException e) {
            throw new IllegalArgumentException("not JSON: " + record.value(), e);
        }
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        try (exchange) {
            final String tenantId = StandInHttp.query(exchange).get("tenantId");
            if (StandInHttp.is(exchange, "GET") && StandInHttp.path(exchange).equals("/llm/available") && tenantId != null) {
                StandInHttp.send(exchange, 200, _llmSettings.containsKey(tenantId.replace("TENANT,", "").trim()));
            } else {
                StandInHttp.notServed(exchange);
            }
        }
    }
}
