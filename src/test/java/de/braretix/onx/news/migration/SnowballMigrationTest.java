/*
 * Inserts a legacy entity row of type NEUIGKEIT for a fresh user's tenant, runs the snowball
 * migration processor once, and checks that migrated_items maps the entity to a CHANNEL
 * destination. A record on the news migration topic, keyed by that destination, must then carry
 * the channel's name within 30 seconds. The row is deleted in a finally block, for the reason
 * given there.
 */
package de.braretix.onx.news.migration;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.KafkaRecords;
import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.server.business.impl.UpdateProcessRuns;

import java.time.Duration;
import java.util.UUID;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * A legacy news channel (an entity of type NEUIGKEIT) becomes a channel of the news
 * service: published on the news migration topic and recorded as migrated.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SnowballMigrationTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private ApplicationContext _context;

    @Autowired
    private MigrateSnowballUpdateProcessor _processor;

    @Autowired
    private DataSource dataSource;

    @Value("${kafka.bootstrapServers}")
    private String _kafka;

    @Test
    void legacyChannelIsMigrated() throws Exception {
        final TestUsers.TestUser user = _users.create();
        // A random name makes this run's record findable among earlier runs' records under the
        // topic.
        final String name = "Channel " + UUID.randomUUID();
        final JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        // RETURNING id hands back the generated entity id used to find the migration record.
        final long entity = jdbc.queryForObject("INSERT INTO entity (type, tenant_id, name, create_date, modify_date)"
            + " VALUES ('NEUIGKEIT', ?, ?, now(), now()) RETURNING id", Long.class, user.tenantId().getId(), name);

        try {
            UpdateProcessRuns.run(_context, _processor);

            // The pattern "%,<entity>" matches any origin type ending in this id; queryForObject
            // throws if no row or several rows match.
            final String channel = jdbc.queryForObject("SELECT destination_id FROM migrated_items WHERE origin_id LIKE ?", String.class, "%," + entity);
            assertTrue(channel.startsWith("CHANNEL,"), channel);
            // The topic key is the whole destination id, "CHANNEL,<id>"; waiting until a value
            // holds the random name ties the record to this run.
            await().atMost(Duration.ofSeconds(30)).until(() -> KafkaRecords.valuesOf(_kafka, "just.toro.migration.news", channel).stream()
                .anyMatch(value -> value.contains(name)));
        } finally {
            // The configuration gives this legacy type no status, which the publishing of all entities needs.
            jdbc.update("DELETE FROM entity WHERE id = ?", entity);
        }
    }
}
