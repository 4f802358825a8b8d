/*
 * Walks a device registration through create, update and delete over the REST API and checks the
 * stored token in push_target_app with plain JDBC. call builds each request itself with the user's
 * Authorization header and a JSON content type, sends no body when none is given, and asserts the
 * status. A second user of the same tenant tries the delete first, so the refusal can be told
 * apart from the owner's success.
 */
package de.braretix.connect.api.push.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * A user registers a device, updates its token and removes it; another user can't remove it.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PushNotificationControllerTest {

    @Autowired
    private TestUsers _users;

    // Used for direct SQL reads of push_target_app, with a new JdbcTemplate for each query.
    @Autowired
    private DataSource dataSource;

    @Test
    void deviceIsRegisteredUpdatedAndRemoved() throws Exception {
        final TestUsers.TestUser user = _users.create();
        final TestUsers.TestUser other = _users.createIn(user.tenantId());

        final String created = call(user, "POST", "/push/registration", "{\"deviceId\":\"token-1\",\"platform\":\"ANDROID\",\"appName\":\"CHAT\"}", 200);
        // The registration id may arrive as a plain number or wrapped as {"id":n}, and the
        // optional group accepts both: "id":42 and "id":{"id":42} each give 42.
        final String id = created.replaceAll(".*?\"id\":(?:\\{\"id\":)?(\\d+).*", "$1");
        assertTrue(created.contains("\"deviceId\":\"token-1\""), created);
        // The update changes both the token and the platform of the same registration.
        call(user, "PUT", "/push/registration/" + id, "{\"deviceId\":\"token-2\",\"platform\":\"IOS\",\"appName\":\"CHAT\"}", 200);
        // Reads the tokens stored for the person's numeric id. Only token-2 may remain, so the
        // update replaced the token instead of adding a second row.
        final List<String> tokens = new JdbcTemplate(dataSource).queryForList(
            "SELECT token FROM push_target_app WHERE person_id = ?", String.class, user.profileId().asPersonId().getId());
        assertEquals(List.of("token-2"), tokens);

        // Removing a registration one does not own still answers 200; the refusal shows only as
        // ERROR in the body.
        assertTrue(call(other, "DELETE", "/push/registration/" + id, null, 200).contains("ERROR"));
        assertTrue(call(user, "DELETE", "/push/registration/" + id, null, 200).contains("SUCCESS"));
        // After the owner's delete, no row is left for the person.
        assertEquals(0, new JdbcTemplate(dataSource).queryForObject(
            "SELECT count(*) FROM push_target_app WHERE person_id = ?", Integer.class, user.profileId().asPersonId().getId()));
    }

    private String call(final TestUsers.TestUser user, final String method, final String path, final String body,
            final int status) throws Exception {
        final HttpResponse<String> response = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/api/v1" + path)))
            .header("Authorization", user.authorization())
            .header("Content-Type", "application/json")
            .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body)));
        assertEquals(status, response.statusCode(), method + " " + path + ": " + response.body());
        return response.body();
    }
}
