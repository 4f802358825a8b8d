package de.braretix.onx.kafka.impl;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.NewTopic;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The clean-up at the start deletes the topics of obsolete names and leaves the others.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class KafkaTopicCleanupTest {

    @Autowired
    private KafkaTopicCleanupService _cleanup;

    @Value("${kafka.bootstrapServers}")
    private String _kafka;

    @Test
    void obsoleteTopicIsDeleted() throws Exception {
        final String obsolete = "just.tasks.lists.test-" + UUID.randomUUID();
        final String current = "just.test-" + UUID.randomUUID();
        try (AdminClient admin = AdminClient.create(Map.of("bootstrap.servers", _kafka))) {
            admin.createTopics(List.of(new NewTopic(obsolete, 1, (short) 1), new NewTopic(current, 1, (short) 1))).all().get();
            try {
                _cleanup.afterPropertiesSet();

                // Deleting is asynchronous on the broker.
                await().atMost(Duration.ofSeconds(10)).until(() -> !admin.listTopics().names().get().contains(obsolete));
                assertTrue(admin.listTopics().names().get().contains(current));
            } finally {
                admin.deleteTopics(List.of(current));
            }
        }
    }
}
