/*
 * Keeps an in-memory record, per tenant, of whether that tenant has LLM settings, built from
 * tenant records read off a Kafka topic. listen updates a shared static map for each record keyed
 * by tenant id, and tenantAiSettingsEnabled reads it. Both lock on the map, so the listener and
 * callers can run on different threads.
 */
package de.braretix.onx.ai.kafka;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.integration.kafka.model.TenantKafkaModel;

import java.util.HashMap;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.messaging.handler.annotation.Header;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.stereotype.Component;

import tools.jackson.databind.json.JsonMapper;

@Component
public class KafkaTenantAiSettingsConsumer {
    private static final Logger LOG = LoggerFactory.getLogger(KafkaTenantAiSettingsConsumer.class);
    /**
     * Static, so every instance shares it; a value is true only when the tenant's last record had
     * non-null LLM settings.
     */
    private static final HashMap<TenantId, Boolean> TENANT_HAS_AI_LOGIN_DETAILS = new HashMap<>();
    private final JsonMapper _jsonMapper;

    @Autowired
    public KafkaTenantAiSettingsConsumer(final JsonMapper jsonMapper) {
        _jsonMapper = jsonMapper;
    }

    @KafkaListener(
            id = "just.toro.tenantAiSettingsConsumer",
            idIsGroup = false,
            topics = "just.tenants",
            containerFactory = "tenantAiSettingsListenerContainerFactory")
    public void listen(@Header("kafka_receivedMessageKey") final String key,
            @Payload(required = false) final String json) {
        try {
            final TenantId tenantId = TenantId.parse(key).orElseThrow();
            // A missing payload drops the tenant, so later lookups for it report false.
            if (json == null) {
                synchronized (TENANT_HAS_AI_LOGIN_DETAILS) {
                    TENANT_HAS_AI_LOGIN_DETAILS.remove(tenantId);
                }
            } else {
                final TenantKafkaModel tenantKafkaModel = _jsonMapper.readValue(json, TenantKafkaModel.class);
                synchronized (TENANT_HAS_AI_LOGIN_DETAILS) {
                    TENANT_HAS_AI_LOGIN_DETAILS.put(tenantId, tenantKafkaModel.getLlmSettings() != null);
                }
            }
        } catch (final NoSuchElementException e) {
            LOG.error("Failed to deserialize tenant data: {}", e.getLocalizedMessage());
        }
    }

    public boolean tenantAiSettingsEnabled(final TenantId tenantId) {
        synchronized (TENANT_HAS_AI_LOGIN_DETAILS) {
            // An unknown tenant gives null from get, which Boolean.TRUE.equals turns into false.
            return Boolean.TRUE.equals(TENANT_HAS_AI_LOGIN_DETAILS.get(tenantId));
        }
    }
}
