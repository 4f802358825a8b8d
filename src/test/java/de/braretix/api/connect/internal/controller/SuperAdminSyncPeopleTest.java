/*
 * Changes a fresh person's last name straight in the database, so only a sync can carry it
 * further. The test then calls the internal sync endpoint and polls the people service's internal
 * API, from just-people.internalApi.url, until that person shows the new name. It then checks the
 * tenant list of that person.
 */
package de.braretix.api.connect.internal.controller;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.net.URI;
import java.net.http.HttpRequest;
import java.time.Duration;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Syncing the people service publishes every person again, so a change made beside the
 * program (here in the database) reaches the people service (its stand-in), with the person's tenant.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SuperAdminSyncPeopleTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private DataSource dataSource;

    // Base address of the people service's internal API, which the test queries directly.
    @Value("${just-people.internalApi.url}")
    private String _peopleUrl;

    @Test
    void syncedPersonReachesThePeopleService() throws Exception {
        final TestUsers.TestUser user = _users.create();
        // nanoTime makes the name unique, so finding it proves this sync delivered it.
        final String lastName = "Synced" + System.nanoTime();
        // Exactly one row must change, so the person exists under that id.
        assertEquals(1, new JdbcTemplate(dataSource).update("UPDATE person SET last_name = ? WHERE id = ?", lastName,
            user.profileId().asPersonId().getId()));

        assertEquals(204, _users.postJson("/internal/admin/sync/people", "").statusCode());

        final URI person = URI.create(_peopleUrl + "/persons/" + user.profileId());
        // Polls for up to 30 seconds, since publishing happens after the 204 response.
        await().atMost(Duration.ofSeconds(30)).until(() -> _users.send(HttpRequest.newBuilder(person)).body().contains(lastName));
        final String synced = _users.send(HttpRequest.newBuilder(person)).body();
        // The tenants array must hold exactly the user's one tenant id.
        assertEquals(true, synced.contains("\"tenants\":[\"" + user.tenantId() + "\"]"), synced);
    }
}
