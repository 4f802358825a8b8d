/*
 * Checks the block and unblock endpoints and the own-language endpoint for who may call them. A
 * system administrator is made by publishing a role replacement over Kafka and then setting roles
 * through the API. Blocking and unblocking are checked both by status code and by reading the
 * person back, and non-owners must get 403.
 */
package de.braretix.api.connect.person.controller;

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

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The system administrator blocks and unblocks a member, which the person API shows; a
 * member may not block another.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PersonControllerTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private SingleRoleAssignmentProducer _roleAssignments;

    @Test
    void administratorBlocksAndUnblocksAMember() throws Exception {
        final TestUser admin = administrator();
        final TestUser member = _users.create();
        final String person = "/api/v1/person/" + member.profileId();

        // A plain member tries to block the administrator first, while nothing is blocked yet, and
        // must be refused with 403.
        assertEquals(403, send(member, "PUT", "/api/v1/person/" + admin.profileId() + "/block", null).statusCode());
        final HttpResponse<String> blocked = send(admin, "PUT", person + "/block", null);
        assertEquals(200, blocked.statusCode(), blocked.body());
        // Reading the person back checks that the blocked flag was stored, not merely
        // acknowledged.
        assertTrue(send(admin, "GET", person, null).body().contains("\"blocked\":true"));

        assertEquals(200, send(admin, "PUT", person + "/unblock", null).statusCode());
        final HttpResponse<String> read = send(admin, "GET", person, null);
        assertTrue(read.body().contains("\"blocked\":false"), read.body());
        // After the round trip the person still reads with the name from user creation.
        assertTrue(read.body().contains("\"name\":\"Test User\""), read.body());
    }

    @Test
    void aMemberSetsOnlyTheirOwnTranslationLanguage() throws Exception {
        final TestUser owner = _users.create();
        // The colleague is in the owner's tenant, so the 403 is about editing another person, not
        // about crossing tenants.
        final TestUser colleague = _users.createIn(owner.tenantId());
        final String path = "/api/v1/person/" + owner.profileId() + "/translationLanguage?translationLanguage=FR";

        assertEquals(403, send(colleague, "PUT", path, null).statusCode());
        final HttpResponse<String> own = send(owner, "PUT", path, null);
        assertEquals(200, own.statusCode(), own.body());
    }

    // A null json sends no body. The JSON content type is set either way, and the method string
    // goes to the request as given.
    private HttpResponse<String> send(final TestUser user, final String method, final String path, final String json) throws Exception {
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(path))).header("Authorization", user.authorization())
            .header("Content-Type", "application/json")
            .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)));
    }

    /** The system administrator, as in DefaultAuthorizationRulesTest. */
    private TestUser administrator() throws Exception {
        // Waiting for the offsets makes the role replacement written to Kafka before the roles PUT
        // is sent.
        final TestUser admin = _users.create();
        _roleAssignments.addRoleReplacement(Role.SUPERADMIN, Role.profileRole(admin.profileId().asPersonId().getId())).waitForOffsets();
        final HttpResponse<String> roles = send(admin, "PUT", "/api/v1/person/" + admin.profileId() + "/roles", "[\"SUPERADMIN\"]");
        // The new administrator sets its own roles to SUPERADMIN, and anything but 200 fails the
        // calling test.
        assertEquals(200, roles.statusCode(), roles.body());
        return admin;
    }
}
