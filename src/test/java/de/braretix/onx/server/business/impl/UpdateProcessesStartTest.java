package de.braretix.onx.server.business.impl;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.net.InetAddress;
import java.net.URI;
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
 * MIG-01: the start records the program's version for this host with the update processes it
 * requires, runs them, and the heartbeat reports them done.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class UpdateProcessesStartTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private DataSource dataSource;

    @Value("${justconnect.version}")
    private String _version;

    @Test
    void startRunsTheProcessesOfItsVersion() throws Exception {
        final String authorization = _users.create().authorization();
        await().atMost(Duration.ofSeconds(120)).until(() -> _users.send(HttpRequest.newBuilder(URI.create(_users.url("/rest/heartbeat/json")))
            .header("Authorization", authorization)).body().contains("\"updateProcesses\":\"OK\""));

        final List<String> processes = new JdbcTemplate(dataSource).queryForList("SELECT p.process || ':' || p.status FROM juco_version_process p"
            + " JOIN juco_version v ON v.id = p.juco_version_id WHERE v.hostname = ? AND v.version = ?", String.class,
            InetAddress.getLocalHost().getHostName(), _version);
        assertTrue(processes.contains("UPDATE_VISIBILITIES:COMPLETE"), processes.toString());
        assertEquals(List.of(), processes.stream().filter(process -> !process.endsWith(":COMPLETE")).toList());
    }
}
