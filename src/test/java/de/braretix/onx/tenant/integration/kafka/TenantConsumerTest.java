/*
 * Publishes JSON records keyed by a random tenant id to the just.tenants topic with a plain string
 * producer, blocking on each send's acknowledgement. After each send it polls the tenant service
 * until the consumer has applied the record: first the creation, then a rename, and finally the
 * deletion by a record with a null value.
 */
package de.braretix.onx.tenant.integration.kafka;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;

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
 * Tenants are created, updated and deleted from the tenants topic.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TenantConsumerTest {

    @Autowired
    private TenantService _tenantService;

    @Value("${kafka.bootstrapServers}")
    private String _bootstrapServers;

    @Test
    void tenantFollowsItsRecordsUntilItsTombstone() throws Exception {
        final TenantId tenantId = TenantId.random();
        final String key = tenantId.toString();
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(
                Map.of("bootstrap.servers", _bootstrapServers), new StringSerializer(), new StringSerializer())) {
            // get() blocks until the broker acknowledges the record, so the wait that follows
            // measures only the consumer.
            producer.send(new ProducerRecord<>("just.tenants", key, tenant(key, "First name"))).get();
            await().atMost(Duration.ofSeconds(90)).until(() -> _tenantService.getTenantById(tenantId).isPresent());

            producer.send(new ProducerRecord<>("just.tenants", key, tenant(key, "Second name"))).get();
            await().atMost(Duration.ofSeconds(30)).until(() -> "Second name".equals(_tenantService.getTenantById(tenantId).map(Tenant::getName).orElse(null)));
            // The GLOBAL_HIGHLIGHT_COLOR entry of the theme map is what reaches the tenant's
            // highlight colour.
            assertEquals("#336699", _tenantService.getTenantById(tenantId).orElseThrow().getGlobalHighlightColor());

            // A null value is a Kafka tombstone for the key, and the consumer answers it by
            // removing the tenant.
            producer.send(new ProducerRecord<>("just.tenants", key, null)).get();
            await().atMost(Duration.ofSeconds(30)).until(() -> _tenantService.getTenantById(tenantId).isEmpty());
        }
    }

    private static String tenant(final String key, final String name) {
        // The subdomain is derived from the key's hashCode, so it changes with each random id; a
        // negative hash gives a name such as t-12345 with a minus sign.
        return "{\"id\":\"" + key + "\",\"name\":\"" + name + "\",\"subdomain\":\"t" + key.hashCode()
            + "\",\"theme\":{\"GLOBAL_HIGHLIGHT_COLOR\":\"#336699\"}}";
    }
}
