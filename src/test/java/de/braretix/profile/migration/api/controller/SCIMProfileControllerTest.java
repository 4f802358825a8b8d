/*
 * Drives the internal SCIM users endpoint over HTTP in a freshly created tenant, passing the
 * tenant as the tenantId query parameter on each call. A POST creates the profile (201), and its
 * id is taken from the response and read back with GET. A second POST with the same externalId
 * must answer 200 with the same id and the new first name. After a DELETE (200), a read must
 * either fail or show "deleted":true.
 */
package de.braretix.profile.migration.api.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.business.TenantService;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The import service's SCIM gateway creates a profile in a tenant, reads it back, finds it
 * again by its external id (update instead of a second profile) and deletes it.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SCIMProfileControllerTest {

    private static final String USERS = "/internal/profile/scim/users";

    @Autowired
    private TestUsers _users;

    @Autowired
    private TenantService _tenantService;

    @Test
    void profileIsCreatedReadUpdatedAndDeleted() throws Exception {
        final TenantId tenantId = TenantId.random();
        // The tenant gets only an id and a name. The other arguments are null and the flag is
        // false.
        _tenantService.createOrUpdateTenant(tenantId, "Tenant " + tenantId, null, null, null, null, false);
        // A random externalId keeps each run from matching a profile made earlier, and the email
        // is derived from it so that it is unique too.
        final String externalId = "ext-" + UUID.randomUUID();
        final String email = externalId + "@example.org";

        final HttpResponse<String> created = _users.postJson(USERS + "?tenantId=" + tenantId, profile(externalId, "Grace", email));
        assertEquals(201, created.statusCode(), created.body());
        // The pattern takes the first "id" string value from the body. For
        // {"id":"abc","externalId":"ext-1"} it gives abc. "externalId" does not match, because the
        // pattern needs a quote right before "id".
        final Matcher idMatcher = Pattern.compile("\"id\"\\s*:\\s*\"([^\"]+)\"").matcher(created.body());
        assertTrue(idMatcher.find(), created.body());
        final String profileId = idMatcher.group(1);

        final HttpResponse<String> read = get(USERS + "/" + profileId + "?tenantId=" + tenantId);
        assertEquals(200, read.statusCode(), read.body());
        assertTrue(read.body().contains("\"externalId\":\"" + externalId + "\"") && read.body().contains(email), read.body());

        // The same externalId with a different first name must update rather than create, hence
        // 200 instead of 201 and the earlier id in the body.
        final HttpResponse<String> updated = _users.postJson(USERS + "?tenantId=" + tenantId, profile(externalId, "Hopper", email));
        assertEquals(200, updated.statusCode(), updated.body());
        assertTrue(updated.body().contains(profileId) && updated.body().contains("Hopper"), updated.body());

        assertEquals(200, _users.send(HttpRequest.newBuilder(URI.create(_users.url(USERS + "/" + profileId + "?tenantId=" + tenantId)))
            .DELETE()).statusCode());
        final HttpResponse<String> afterDelete = get(USERS + "/" + profileId + "?tenantId=" + tenantId);
        // Both outcomes pass: a read that no longer succeeds, or a profile that is still returned
        // but marked deleted.
        assertTrue(afterDelete.statusCode() != 200 || afterDelete.body().contains("\"deleted\":true"), afterDelete.body());
    }

    // The JSON is built by concatenation with no escaping, so the values passed in must not
    // contain quotes or backslashes.
    private static String profile(final String externalId, final String firstName, final String email) {
        return "{\"externalId\":\"" + externalId + "\",\"firstName\":\"" + firstName + "\",\"lastName\":\"Scim\",\"email\":\""
            + email + "\",\"active\":true}";
    }

    private HttpResponse<String> get(final String path) throws Exception {
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(path))).GET());
    }
}
