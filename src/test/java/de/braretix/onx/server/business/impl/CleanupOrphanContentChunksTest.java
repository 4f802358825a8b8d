/*
 * Runs the cleanup processor once before any person exists. It then creates a user and turns that
 * user into an inactive person without a tenant. Next it calls the admin endpoint that deletes
 * such persons and waits until the row is marked deleted. After that it reruns the processor until
 * the search service's run log reports at least one removed chunk. lastCleanup fetches that log
 * over HTTP and keeps the last matching entry.
 */
package de.braretix.onx.server.business.impl;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.common.shared.model.PersonId;

import java.net.URI;
import java.net.http.HttpRequest;
import java.time.Duration;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * The clean-up of orphan content chunks has the search service (its stand-in) drop the
 * indexed content of a person the program deleted.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CleanupOrphanContentChunksTest {

    @Autowired
    private ApplicationContext _context;

    @Autowired
    private CleanupOrphanContentChunksUpdateProcessor _processor;

    @Autowired
    private TestUsers _users;

    @Autowired
    private DataSource dataSource;

    @Value("${just.search.service.baseUrl}")
    private String _searchUrl;

    @Test
    void contentOfADeletedPersonIsCleanedUp() throws Exception {
        UpdateProcessRuns.run(_context, _processor);
        final PersonId personId = _users.create().profileId().asPersonId();
        final JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        // Deactivating the person and removing every tenant link is what makes the person eligible
        // for the deletion endpoint that follows.
        jdbc.update("UPDATE person SET active = false WHERE id = ?", personId.getId());
        jdbc.update("DELETE FROM person_tenant WHERE person_id = ?", personId.getId());
        // The endpoint only answers 204; the deleted flag is set later, so the next step polls it
        // for up to a minute.
        assertEquals(204, _users.postJson("/internal/admin/person/deleteDeactivatedPersonsWithoutTenant", "").statusCode());
        await().atMost(Duration.ofSeconds(60)).until(() ->
            Boolean.TRUE.equals(jdbc.queryForObject("SELECT deleted FROM person WHERE id = ?", Boolean.class, personId.getId())));

        // Each poll reruns the processor and then reads the newest cleanup entry; the loop ends
        // once that entry reports one or more removed chunks.
        await().atMost(Duration.ofSeconds(60)).until(() -> {
            UpdateProcessRuns.run(_context, _processor);
            return lastCleanup().path("removed").asLong() >= 1;
        });
    }

    private JsonNode lastCleanup() throws Exception {
        // Starts as null and stays null when the log lists no cleanup run; otherwise it ends as
        // the last matching run in the order the service lists them.
        JsonNode last = null;
        for (final JsonNode run : JsonMapper.builder().build().readTree(
                _users.send(HttpRequest.newBuilder(URI.create(_searchUrl + "/runs"))).body())) {
            if (run.path("action").asString().equals("cleanupOrphanContentChunks")) {
                last = run;
            }
        }
        return last;
    }
}
