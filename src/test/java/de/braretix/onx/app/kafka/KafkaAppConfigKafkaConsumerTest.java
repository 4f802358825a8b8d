/*
 * Sends an external app record and a position update to the "just.appConfig" topic. It waits until
 * AppConfigService lists the app for a random tenant, then checks the app's fields, its position
 * and the client filter. Finally it sends a tombstone and waits until the tenant's list is empty.
 * Both kinds of record share one topic: the app record is keyed by an id starting with
 * EXTERNAL_APP_PREFIX, and the position update by APP_POSITION_UPDATE_KEY.
 */
package de.braretix.onx.app.kafka;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.app.model.OpenUrlIn;
import de.braretix.onx.app.AppConfigService;
import de.braretix.onx.app.model.DBExternalAppConfig;
import de.braretix.onx.app.model.ExternalAppConfigClient;
import de.braretix.onx.container.shared.model.TenantId;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * External app configurations of a tenant and their positions follow the app-config
 * topic; a tombstone deletes the app.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class KafkaAppConfigKafkaConsumerTest {

    @Autowired
    private AppConfigService _appConfigService;

    @Value("${kafka.bootstrapServers}")
    private String _bootstrapServers;

    @Test
    void externalAppFollowsItsRecordsUntilItsTombstone() throws Exception {
        final TenantId tenantId = TenantId.random();
        // The prefix plus a random UUID gives an app key that no earlier run has used.
        final String appId = KafkaAppConfigKafkaConsumer.EXTERNAL_APP_PREFIX + UUID.randomUUID();
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(
                Map.of("bootstrap.servers", _bootstrapServers), new StringSerializer(), new StringSerializer())) {
            // Each get() waits for the broker's acknowledgement, so the app record is written
            // before the position update that refers to it.
            producer.send(new ProducerRecord<>("just.appConfig", appId, "{\"id\":\"" + appId + "\",\"tenantId\":\"" + tenantId
                + "\",\"name\":\"Wiki\",\"url\":\"https://example.org/wiki\",\"color\":\"#112233\",\"active\":true,"
                + "\"icon\":{\"defaultUrl\":\"https://example.org/icon.png\"},\"openUrlIn\":\"NEW_TAB\",\"placements\":[],"
                + "\"clients\":[\"MOBILE\"]}")).get();
            // The update names the app by appId with position 3, the value that getPosition is
            // checked against below.
            producer.send(new ProducerRecord<>("just.appConfig", KafkaAppConfigKafkaConsumer.APP_POSITION_UPDATE_KEY,
                "{\"tenantId\":\"" + tenantId + "\",\"positions\":[{\"appId\":\"" + appId + "\",\"position\":3}]}")).get();
            await().atMost(Duration.ofSeconds(90)).until(() -> !apps(tenantId, null).isEmpty());
            // A random tenant has no other apps, so get(0) is the app just sent.
            final DBExternalAppConfig app = apps(tenantId, null).get(0);
            assertEquals(appId, app.getId().toString());
            assertEquals("Wiki", app.getName());
            assertEquals("https://example.org/wiki", app.getUrl());
            assertEquals(OpenUrlIn.NEW_TAB, app.getOpenUrlIn());
            assertEquals(3, app.getPosition());
            // The record listed only MOBILE under clients, so the MOBILE filter finds one app and
            // the DESKTOP filter finds none.
            assertEquals(1, apps(tenantId, Set.of(ExternalAppConfigClient.MOBILE)).size());
            assertEquals(0, apps(tenantId, Set.of(ExternalAppConfigClient.DESKTOP)).size());

            // A null value is a tombstone for the app's key, and the app is expected to disappear
            // from the tenant's list.
            producer.send(new ProducerRecord<>("just.appConfig", appId, null)).get();
            await().atMost(Duration.ofSeconds(30)).until(() -> apps(tenantId, null).isEmpty());
        }
    }

    // Reads the service afresh on each poll and check; a null clients set applies no client
    // filter, as the null-filter calls above rely on.
    private List<DBExternalAppConfig> apps(final TenantId tenantId, final Set<ExternalAppConfigClient> clients) {
        return _appConfigService.getExternalAppConfigs(tenantId, clients);
    }
}
