package de.braretix.onx.server.business.impl;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.KafkaRecords;
import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.ProfileRole;
import de.braretix.onx.authorization.business.impl.JustPermissionPersonRolesPublisherImpl;
import de.braretix.onx.common.shared.model.PersonId;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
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
 * Update processes that hand the program's data to search and to the other services again,
 * each on data the other side doesn't have yet.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RepublishProcessesTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private ApplicationContext _context;

    @Autowired
    private DataSource dataSource;

    @Value("${kafka.bootstrapServers}")
    private String _kafka;

    @Value("${SOLR.writeCommonUrl}")
    private String _solr;

    @Value("${just-people.internalApi.url}")
    private String _people;

    /** The reindex of the profiles brings a profile that the search index lost back into it. */
    @Test
    void profileReindexRefillsTheSearchIndex() throws Exception {
        final String profile = _users.create().profileId().asString();
        _users.send(HttpRequest.newBuilder(URI.create(_solr + "/update?commit=true")).header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString("{\"delete\":{\"id\":\"" + profile + "\"}}")));

        UpdateProcessRuns.run(_context, _context.getBean(ReindexProfilesJucoServerVersionUpdateProcessor.class));

        final URI query = URI.create(_solr + "/select?q=id:" + URLEncoder.encode("\"" + profile + "\"", StandardCharsets.UTF_8));
        await().atMost(Duration.ofSeconds(60)).until(() -> _users.send(HttpRequest.newBuilder(query)).body().contains("\"numFound\":1,"));
    }

    /** A person's role that the permission service never got is published to it. */
    @Test
    void personRolesArePublishedToThePermissionService() throws Exception {
        final PersonId person = _users.create().profileId().asPersonId();
        final String role = "ROLE_" + UUID.randomUUID().toString().replace("-", "");
        final JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        jdbc.update("INSERT INTO person_role (name) VALUES (?)", role);
        jdbc.update("INSERT INTO person_role_assignment (person_id, role_name) VALUES (?, ?)", person.getId(), role);
        try {
            UpdateProcessRuns.run(_context, _context.getBean(JustPermissionPersonRolesPublisherImpl.class));

            final String key = "[\"" + PersonRole.valueOf(role).asPermissionRole().asString() + "\",\""
                + new ProfileRole(person).asPermissionRole().asString() + "\"]";
            await().atMost(Duration.ofSeconds(30)).until(() -> !KafkaRecords.valuesOf(_kafka, "permission.single-role-assignments", key).isEmpty());
        } finally {
            // The start removes the roles that the configuration doesn't name, which an assigned role prevents.
            jdbc.update("DELETE FROM person_role_assignment WHERE role_name = ?", role);
            jdbc.update("DELETE FROM person_role WHERE name = ?", role);
        }
    }

    /** The profile attributes of every profile are published again. */
    @Test
    void profileAttributesArePublishedAgain() throws Exception {
        final String profile = Long.toString(_users.create().profileId().getId());
        // a registration without attributes publishes none; the process publishes every profile, an empty one as null
        final int before = KafkaRecords.valuesOf(_kafka, "just.persons.profileAttributes", profile).size();

        UpdateProcessRuns.run(_context, _context.getBean(PublishAllProfileAttributesUpdateProcessor.class));

        await().atMost(Duration.ofSeconds(30)).until(() -> KafkaRecords.valuesOf(_kafka, "just.persons.profileAttributes", profile).size() > before);
    }

    /** A name changed while the people service didn't hear of it reaches it with the sync. */
    @Test
    void profilesAreSyncedToThePeopleService() throws Exception {
        final TestUsers.TestUser user = _users.create();
        final String lastName = "Synced" + UUID.randomUUID().toString().substring(0, 8);
        assertEquals(1, new JdbcTemplate(dataSource).update("UPDATE person SET last_name = ? WHERE id = ?", lastName, user.profileId().getId()));

        UpdateProcessRuns.run(_context, _context.getBean(SyncProfilesJucoServerVersionUpdateProcessor.class));

        final URI person = URI.create(_people + "/persons/" + user.profileId().asString());
        await().atMost(Duration.ofSeconds(30)).until(() -> _users.send(HttpRequest.newBuilder(person)).body().contains(lastName));
        assertTrue(_users.send(HttpRequest.newBuilder(person)).body().contains(user.tenantId().toString()));
    }
}
