/*
 * The first test waits for the authenticated heartbeat to report the update processes as OK. It
 * then lists the processes recorded for this machine's host name and the configured version. It
 * requires UPDATE_VISIBILITIES among them and no process in any status but COMPLETE. The second
 * test compares the entity types that have a default status in the database with the activated
 * types from the entity configuration. It then creates a group over the REST API.
 */
package de.braretix.onx.server.business.impl;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.TestUsers.TestUser;
import de.braretix.ToroApplication;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.container.shared.model.EntityType;

import java.net.InetAddress;
import java.net.URI;
import java.net.http.HttpResponse;
import java.net.http.HttpRequest;
import java.time.Duration;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The start records the program's version for this host with the update processes it
 * requires, runs them, and the heartbeat reports them done. A new installation's setup gives each
 * activated entity type its default status, so that a member can create a group.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class UpdateProcessesStartTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private DataSource dataSource;

    @Autowired
    private EntityConfigService _entityConfig;

    @Value("${justconnect.version}")
    private String _version;

    @Test
    void startRunsTheProcessesOfItsVersion() throws Exception {
        final String authorization = _users.create().authorization();
        // The heartbeat reports OK only once the start's processes are done, so it is polled for
        // up to two minutes.
        await().atMost(Duration.ofSeconds(120)).until(() -> _users.send(HttpRequest.newBuilder(URI.create(_users.url("/rest/heartbeat/json")))
            .header("Authorization", authorization)).body().contains("\"updateProcesses\":\"OK\""));

        // SQL concatenation renders each row as process:status, limited to the host name and the
        // configured version that the start recorded.
        final List<String> processes = new JdbcTemplate(dataSource).queryForList("SELECT p.process || ':' || p.status FROM juco_version_process p"
            + " JOIN juco_version v ON v.id = p.juco_version_id WHERE v.hostname = ? AND v.version = ?", String.class,
            InetAddress.getLocalHost().getHostName(), _version);
        assertTrue(processes.contains("UPDATE_VISIBILITIES:COMPLETE"), processes.toString());
        // Collecting the entries that are not complete, instead of checking a flag, makes a
        // failure list exactly which processes are stuck.
        assertEquals(List.of(), processes.stream().filter(process -> !process.endsWith(":COMPLETE")).toList());
    }

    @Test
    void theStartSetsUpTheEntityStatusesANewGroupNeeds() throws Exception {
        final TestUser member = _users.create();
        // Only rows flagged as default count; both sides are sorted by name, so the configured
        // order of the types plays no part.
        final List<String> typesWithDefault = new JdbcTemplate(dataSource).queryForList(
            "SELECT entity_type FROM entity_status WHERE default_status ORDER BY entity_type", String.class);
        assertEquals(_entityConfig.getOrderedActivatedEntityTypes().stream().map(EntityType::name).sorted().toList(), typesWithDefault);

        // The member names itself as admin of the new group, so the create needs no other user.
        final HttpResponse<String> created = _users.send(member, "POST", "/api/v1/entity",
            "{\"name\":\"First group\",\"entityType\":\"GROUP\",\"adminId\":\"" + member.profileId() + "\"}");
        assertEquals(200, created.statusCode(), created.body());
        // A successful create answers with a single JSON string, which the regex requires to be
        // non-empty and free of quotes.
        assertTrue(created.body().matches("\"[^\"]+\""), created.body());
    }
}
