/*
 * Seeds two OAuth access tokens straight through the write service: one expired thirty days ago
 * and one valid for another day. It then calls the delete-expired endpoint, first as a plain user
 * and then as a super administrator. The plain user's 403 must leave the expired token in place.
 * The administrator's call must remove that token but keep the one that is still valid. Each
 * outcome is checked through the read service, not over HTTP.
 */
package de.braretix.connect.api.auth.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.braretix.TestUsers;
import de.braretix.TestUsers.TestUser;
import de.braretix.ToroApplication;
import de.braretix.onx.security.oauth.business.OAuthTokenReadDataService;
import de.braretix.onx.security.oauth.business.OAuthTokenWriteDataService;
import de.braretix.onx.security.oauth.business.server.model.OAuthAccessTokenId;
import de.braretix.onx.security.oauth.business.server.model.OAuthClientId;
import de.braretix.permission.client.kafka.SingleRoleAssignmentProducer;
import de.braretix.permission.client.model.Role;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Set;
import java.util.UUID;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The system administrator deletes the long-expired OAuth tokens, a member may not.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OAuthTokenControllerTest {

    // Endpoint that deletes expired tokens; both callers use it with the DELETE method.
    private static final String DELETE_EXPIRED = "/api/v1/oauth/token/expired/delete";

    @Autowired
    private TestUsers _users;

    @Autowired
    private SingleRoleAssignmentProducer _roleAssignments;

    @Autowired
    private OAuthTokenWriteDataService _writeService;

    @Autowired
    private OAuthTokenReadDataService _readService;

    @Test
    void administratorDeletesExpiredTokens() throws Exception {
        final OAuthAccessTokenId expired = token(DateTime.now().minusDays(30));
        final OAuthAccessTokenId valid = token(DateTime.now().plusDays(1));

        // Runs before the administrator's call, so the following assertNotNull proves that the
        // refused request deleted nothing.
        assertEquals(403, delete(_users.create(), DELETE_EXPIRED).statusCode());
        assertNotNull(_readService.getTokenByAccessTokenId(expired));
        final HttpResponse<String> deleted = delete(administrator(), DELETE_EXPIRED);
        assertEquals(200, deleted.statusCode(), deleted.body());
        // A null lookup is taken to mean that the expired token is gone.
        assertNull(_readService.getTokenByAccessTokenId(expired));
        // The token that expires tomorrow must survive, so the call may remove tokens only by
        // their past expiry.
        assertNotNull(_readService.getTokenByAccessTokenId(valid));
    }

    private OAuthAccessTokenId token(final DateTime expiry) {
        // A random UUID gives each seeded token an id that no other run or test shares.
        final OAuthAccessTokenId id = OAuthAccessTokenId.of(UUID.randomUUID().toString());
        // Only the expiry differs between the two seeded tokens. assertNotNull stops the test
        // early if creating the token returned nothing.
        assertNotNull(_writeService.createToken(id, expiry, null, null, new OAuthClientId("test-client"), Set.of("read"), "password", null));
        return id;
    }

    private HttpResponse<String> delete(final TestUser user, final String path) throws Exception {
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(path))).header("Authorization", user.authorization()).DELETE());
    }

    /** The system administrator, as in DefaultAuthorizationRulesTest. */
    private TestUser administrator() throws Exception {
        final TestUser admin = _users.create();
        // Grants SUPERADMIN through the permission producer and waits for the offsets, so the role
        // assignment is written before the next request goes out.
        _roleAssignments.addRoleReplacement(Role.SUPERADMIN, Role.profileRole(admin.profileId().asPersonId().getId())).waitForOffsets();
        // Then also stores SUPERADMIN in the person's roles over the REST API, using the new
        // admin's own token. The grant is awaited first, so the permission service already knows
        // the role when this call arrives.
        final HttpResponse<String> roles = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/api/v1/person/" + admin.profileId() + "/roles")))
            .header("Authorization", admin.authorization()).header("Content-Type", "application/json")
            .PUT(HttpRequest.BodyPublishers.ofString("[\"SUPERADMIN\"]")));
        assertEquals(200, roles.statusCode(), roles.body());
        return admin;
    }
}
