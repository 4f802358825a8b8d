/*
 * Publishes a tenant record with an llmSettings object to the "just.tenants" topic through a real
 * Kafka producer. It then waits until the consumer reports AI settings enabled for that tenant.
 * Next it publishes a tombstone under the same key and waits until the consumer reports them
 * disabled. A random tenant id keeps this run's key apart from every other record on the topic.
 */
package de.braretix.onx.ai.kafka;

import static org.awaitility.Awaitility.await;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.container.shared.model.TenantId;

import java.time.Duration;
import java.util.Map;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The tenants topic of the broker that scripts/services.sh starts tells which tenants have
 * LLM settings.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class KafkaTenantAiSettingsConsumerTest {

    @Autowired
    private KafkaTenantAiSettingsConsumer _consumer;

    @Value("${kafka.bootstrapServers}")
    private String _bootstrapServers;

    @Test
    void tenantWithLlmSettingsIsEnabledUntilItsTombstone() throws Exception {
        final TenantId tenantId = TenantId.random();
        final String key = tenantId.toString();
        // try-with-resources closes the producer after both sends, even when a wait times out.
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(
                Map.of("bootstrap.servers", _bootstrapServers), new StringSerializer(), new StringSerializer())) {
            // Calling get() blocks until the broker acknowledges the send, so polling starts only
            // after the record is written.
            producer.send(new ProducerRecord<>("just.tenants", key,
                "{\"id\":\"" + key + "\",\"name\":\"Test\",\"theme\":{},\"llmSettings\":{}}")).get();
            await().atMost(Duration.ofSeconds(90)).until(() -> _consumer.tenantAiSettingsEnabled(tenantId));

            // A null value is a Kafka tombstone for the key; the second wait expects the consumer
            // to turn the setting off again.
            producer.send(new ProducerRecord<>("just.tenants", key, null)).get();
            await().atMost(Duration.ofSeconds(30)).until(() -> !_consumer.tenantAiSettingsEnabled(tenantId));
        }
    }
}
