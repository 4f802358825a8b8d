/*
 * Integration tests that drive the running application over HTTP as users made by TestUsers,
 * checking each answer's status and looking for substrings in its JSON body. Both tests first turn
 * a new test user into a system administrator with administrator(). That administrator then PUTs a
 * profile attribute configuration, and the configuration is read back with GET. Each attribute
 * name carries a random suffix, so a configuration stored by an earlier run can't satisfy the
 * checks.
 */
package de.braretix.api.profile.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.TestUsers.TestUser;
import de.braretix.ToroApplication;
import de.braretix.permission.client.kafka.SingleRoleAssignmentProducer;
import de.braretix.permission.client.model.Role;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The system administrator stores the profile attribute configuration, a member reads it
 * back, for the platform and for a profile, and may not change it.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ProfileAttributesControllerTest {

    private static final String CONFIGURATION = "/profile/api/v1/attributes/configuration";

    @Autowired
    private TestUsers _users;

    @Autowired
    private SingleRoleAssignmentProducer _roleAssignments;

    @Test
    void storedConfigurationIsReadBack() throws Exception {
        final TestUser admin = administrator();
        final TestUser member = _users.create();
        // The first 8 characters of a random UUID make the name unique per run, e.g.
        // "hobby_3f2a9c1e", so the read-back checks can only match this test's configuration.
        final String attribute = "hobby_" + UUID.randomUUID().toString().substring(0, 8);
        final String configuration = "{\"modules\":[\"PERSONAL_DATA\",\"ROLES\",\"SECTIONS\"],\"sections\":[{\"type\":\"DEFAULT\","
            + "\"name\":\"about\",\"attributes\":[{\"type\":\"TEXT\",\"name\":\"" + attribute + "\"}]}]}";

        // The member's PUT must be refused before the administrator stores anything.
        assertEquals(403, send(member, "PUT", CONFIGURATION, configuration).statusCode());
        final HttpResponse<String> stored = send(admin, "PUT", CONFIGURATION, configuration);
        // The body is the assertion message, so a failure shows the server's answer.
        assertEquals(200, stored.statusCode(), stored.body());

        final HttpResponse<String> read = send(member, "GET", CONFIGURATION, null);
        assertEquals(200, read.statusCode(), read.body());
        assertTrue(read.body().contains("\"name\":\"" + attribute + "\""), read.body());
        assertTrue(read.body().contains("\"SECTIONS\""), read.body());
        // The per-profile read appends the member's profile id to the same path and must contain
        // the same attribute name as the platform read.
        final HttpResponse<String> ofProfile = send(member, "GET", CONFIGURATION + "/" + member.profileId(), null);
        assertEquals(200, ofProfile.statusCode(), ofProfile.body());
        assertTrue(ofProfile.body().contains("\"name\":\"" + attribute + "\""), ofProfile.body());
    }

    @Test
    void chronologySectionKeepsItsAvailableForRolesWhenThePeriodIsAdded() throws Exception {
        final TestUser admin = administrator();
        final String attribute = "employer_" + UUID.randomUUID().toString().substring(0, 8);
        // The CHRONOLOGY section lists no period attribute and restricts itself to LOGGED_IN.
        final String configuration = "{\"modules\":[\"PERSONAL_DATA\",\"ROLES\",\"SECTIONS\"],\"sections\":[{\"type\":\"CHRONOLOGY\","
            + "\"name\":\"career\",\"availableFor\":[\"LOGGED_IN\"],\"attributes\":[{\"type\":\"TEXT\",\"name\":\"" + attribute + "\"}]}]}";

        final HttpResponse<String> stored = send(admin, "PUT", CONFIGURATION, configuration);
        assertEquals(200, stored.statusCode(), stored.body());

        final HttpResponse<String> read = send(admin, "GET", CONFIGURATION, null);
        assertEquals(200, read.statusCode(), read.body());
        // The read-back holds an attribute named after the section plus "_period", here
        // "career_period", which the request never sent.
        assertTrue(read.body().contains("\"name\":\"career_period\""), read.body());
        // The section's availableFor list must come back unchanged next to that added attribute.
        assertTrue(read.body().contains("\"availableFor\":[\"LOGGED_IN\"]"), read.body());
    }

    private HttpResponse<String> send(final TestUser user, final String method, final String path, final String json) throws Exception {
        // A null json sends no body (used for GET); otherwise the string is the body, with the
        // user's Authorization header and a JSON content type.
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(path))).header("Authorization", user.authorization())
            .header("Content-Type", "application/json")
            .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)));
    }

    /** The system administrator, as in DefaultAuthorizationRulesTest. */
    private TestUser administrator() throws Exception {
        final TestUser admin = _users.create();
        // The SUPERADMIN role replacement for the new user's profile role goes out through the
        // producer, and waitForOffsets is awaited before the roles PUT that follows.
        _roleAssignments.addRoleReplacement(Role.SUPERADMIN, Role.profileRole(admin.profileId().asPersonId().getId())).waitForOffsets();
        // The person roles endpoint is also given SUPERADMIN, and any answer but 200 ends the test
        // here.
        final HttpResponse<String> roles = send(admin, "PUT", "/api/v1/person/" + admin.profileId() + "/roles", "[\"SUPERADMIN\"]");
        assertEquals(200, roles.statusCode(), roles.body());
        return admin;
    }
}
