package de.braretix.api.profilemigration.controller;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.scim.business.ScimFieldMappingService;

import java.net.URI;
import java.net.http.HttpRequest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The SCIM field mapping, internal part: the import service has the current field mapping of a tenant
 * republished to it, and lists the available SCIM attributes. The mapping itself is made through
 * the service, as the tenant-manager endpoint that makes it needs rights the default configuration
 * doesn't give.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ScimInternalControllerTest {

    private static final String FIELD_MAPPING = "/internal/profile/scim/fieldmapping";

    @Autowired
    private TestUsers _users;

    @Autowired
    private ScimFieldMappingService _fieldMappingService;

    @Value("${kafka.bootstrapServers}")
    private String _bootstrapServers;

    @Test
    void currentMappingIsRepublished() throws Exception {
        final TestUsers.TestUser manager = _users.create();
        final String tenant = manager.tenantId().toString();
        _fieldMappingService.createFieldMapping(manager.tenantId(), ImmutableSetMultimap.of("title", "position"),
            manager.profileId());
        // Creating publishes once; a second record can only come from republishing. (Other starts of
        // the program delete the topic now and then, hence the repeated republishing.)
        await().atMost(Duration.ofSeconds(60)).until(() -> {
            assertEquals(200, _users.postJson(FIELD_MAPPING + "/republish?tenantId=" + tenant, "").statusCode());
            return mappingsOf(tenant).size() >= 2;
        });
        final String mapping = mappingsOf(tenant).get(1);
        assertTrue(mapping.contains("title") && mapping.contains("position"), mapping);
        assertEquals(400, _users.postJson(FIELD_MAPPING + "/republish", "").statusCode());
    }

    @Test
    void defaultAttributesAreListedForATenantWithoutOwnOnes() throws Exception {
        final TestUsers.TestUser user = _users.create();
        final var response = _users.send(HttpRequest.newBuilder(
            URI.create(_users.url(FIELD_MAPPING + "/extension-attributes?tenantId=" + user.tenantId()))).GET());
        assertEquals(200, response.statusCode(), response.body());
        assertTrue(response.body().contains("\"userName\"") && response.body().contains("\"name.familyName\"")
            && response.body().contains("\"extensionScimFields\":[]"), response.body());
    }

    /** The mappings published for the tenant so far, read from the start of the topic. */
    private List<String> mappingsOf(final String tenant) {
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(Map.of("bootstrap.servers", _bootstrapServers,
                "enable.auto.commit", "false"), new StringDeserializer(), new StringDeserializer())) {
            final List<TopicPartition> partitions = consumer.partitionsFor("just.import.fieldMapping").stream()
                .map(info -> new TopicPartition(info.topic(), info.partition())).toList();
            if (partitions.isEmpty()) {
                return List.of();
            }
            consumer.assign(partitions);
            consumer.seekToBeginning(partitions);
            final Map<TopicPartition, Long> end = consumer.endOffsets(partitions);
            final List<String> mappings = new ArrayList<>();
            while (partitions.stream().anyMatch(p -> consumer.position(p) < end.get(p))) {
                for (final ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(500))) {
                    if (tenant.equals(record.key())) {
                        mappings.add(record.value());
                    }
                }
            }
            return mappings;
        }
    }
}
