/*
 * Checks the impersonation endpoint as the administrator and as a member. The administrator is
 * made from a fresh user: a SUPERADMIN role replacement is published through the Kafka producer,
 * then the roles are set over HTTP. The impersonation flag is read from the shared settings
 * container, switched on only inside the try block, and restored in finally.
 */
package de.braretix.api.connect.impersonation.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellebex.superoperty.Property;
import com.ellebex.superoperty.SuperopertyContainer;

import de.braretix.TestUsers;
import de.braretix.TestUsers.TestUser;
import de.braretix.ToroApplication;
import de.braretix.permission.client.kafka.SingleRoleAssignmentProducer;
import de.braretix.permission.client.model.Role;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * With impersonation enabled, the system administrator gets a login token of a member
 * that logs in as that member; a member may not impersonate, nor anyone while it is disabled.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class UserImpersonationControllerTest {

    @Autowired
    private TestUsers _users;

    // Publishes role replacements; administrator() uses it to let a profile hold SUPERADMIN.
    @Autowired
    private SingleRoleAssignmentProducer _roleAssignments;

    // Holds the impersonation flag that the server reads.
    @Autowired
    @Qualifier("settingsSuperopertyContainer")
    private SuperopertyContainer _settings;

    @Test
    void administratorBecomesAMember() throws Exception {
        final TestUser admin = administrator();
        final TestUser member = _users.create();
        final String path = "/api/v1/impersonate/user/" + member.profileId().asPersonId();
        // With the flag still off, even the administrator gets 404.
        assertEquals(404, post(admin, path).statusCode());

        final Property enabled = _settings.getBaseProperty(_settings.getMetaProperty("Settings/login/user impersonation enabled"));
        // Saved so the finally block can reset the flag for the other tests sharing the context.
        final String before = enabled.getStringValue();
        enabled.setStringValue("true");
        try {
            // The token comes back as a JSON string; the quotes are stripped before it is used as
            // a Bearer token.
            final HttpResponse<String> token = post(admin, path);
            assertEquals(200, token.statusCode(), token.body());
            // Asking for the current person with that token must answer with the member, which
            // proves the login is the member's.
            final HttpResponse<String> current = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/api/v1/person/current")))
                .header("Authorization", "Bearer " + token.body().replace("\"", "")));
            assertTrue(current.body().contains("\"email\":\"" + member.email() + "\""), current.body());

            // Even with the flag on, a member asking to impersonate the administrator gets 403.
            assertEquals(403, post(member, "/api/v1/impersonate/user/" + admin.profileId().asPersonId()).statusCode());
        } finally {
            enabled.setStringValue(before);
        }
    }

    private HttpResponse<String> post(final TestUser user, final String path) throws Exception {
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(path))).header("Authorization", user.authorization())
            .POST(HttpRequest.BodyPublishers.noBody()));
    }

    /** The system administrator, as in DefaultAuthorizationRulesTest. */
    private TestUser administrator() throws Exception {
        final TestUser admin = _users.create();
        // waitForOffsets is awaited before the roles request, so the published replacement comes
        // first.
        _roleAssignments.addRoleReplacement(Role.SUPERADMIN, Role.profileRole(admin.profileId().asPersonId().getId())).waitForOffsets();
        // PUTs SUPERADMIN as the admin's own roles; the call must succeed with 200, or the user
        // would not be an administrator.
        final HttpResponse<String> roles = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/api/v1/person/" + admin.profileId() + "/roles")))
            .header("Authorization", admin.authorization()).header("Content-Type", "application/json")
            .PUT(HttpRequest.BodyPublishers.ofString("[\"SUPERADMIN\"]")));
        assertEquals(200, roles.statusCode(), roles.body());
        return admin;
    }
}
