/*
 * Checks two token endpoints over HTTP. The JWT fetched from /api/v1/jwt is used as a Bearer
 * header to read the current person, whose tenant and email must be the issuing user's. Old
 * desktop tokens are resolved to a type and an optional resource id. resolve URL-encodes the token
 * and uses get, which sends a GET with only an Authorization header.
 */
package de.braretix.connect.api.token.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The JWT a logged-in user fetches logs that same user in; old desktop history
 * tokens resolve to the resources and pages they point at.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TokenControllersTest {

    // Creates the users, builds the server's URLs and sends the requests.
    @Autowired
    private TestUsers _users;

    @Test
    void issuedJwtLogsTheSameUserIn() throws Exception {
        final TestUsers.TestUser user = _users.create();
        final HttpResponse<String> jwt = get("/api/v1/jwt", user.authorization());
        assertEquals(200, jwt.statusCode(), jwt.body());
        // The token comes back as a JSON string; the quotes are stripped before it is used as a
        // header.
        final String token = jwt.body().replace("\"", "");
        // Makes sure the second request authenticates with the new token and not with the original
        // header sent again.
        assertNotEquals(user.authorization(), "Bearer " + token);

        final HttpResponse<String> current = get("/api/v1/person/current", "Bearer " + token);
        assertEquals(200, current.statusCode(), current.body());
        assertTrue(current.body().contains("\"tenantId\":\"" + user.tenantId() + "\""), current.body());
        assertTrue(current.body().contains("\"email\":\"" + user.email() + "\""), current.body());
    }

    @Test
    void desktopHistoryTokensResolve() throws Exception {
        final TestUsers.TestUser user = _users.create();
        // The profile path carries getId(), yet the answer names the full profileId as the
        // resource.
        assertEquals("{\"resourceId\":\"" + user.profileId() + "\",\"type\":\"RESOURCE\"}",
            resolve("/people/profile/" + user.profileId().getId(), user).body());
        // A hash route with no id resolves to SHARES with a null resource id.
        assertEquals("{\"resourceId\":null,\"type\":\"SHARES\"}", resolve("#/drive/shares", user).body());
        // Text that matches no known form still gets an answer, typed INVALID.
        assertEquals("{\"resourceId\":null,\"type\":\"INVALID\"}", resolve("no token", user).body());
    }

    private HttpResponse<String> resolve(final String token, final TestUsers.TestUser user) throws Exception {
        // Encoding keeps "#" from starting a URI fragment and turns "no token" into "no+token",
        // since a raw space would make URI.create fail.
        return get("/api/v1/token/resolve?token=" + URLEncoder.encode(token, StandardCharsets.UTF_8), user.authorization());
    }

    private HttpResponse<String> get(final String path, final String authorization) throws Exception {
        // Sends a GET, the builder's default method.
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(path))).header("Authorization", authorization));
    }
}
