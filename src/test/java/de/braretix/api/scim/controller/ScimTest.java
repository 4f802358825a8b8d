/*
 * Integration tests of the SCIM 2.0 endpoints, authenticated as the client of a tenant created
 * before each test. tenantWithClient creates the tenant through TenantService and gets a client
 * authorization from ImportUsers, and the three-argument send uses that authorization for every
 * request. The tests cover discovery, a user's create, filter, patch and delete checked against
 * the person store, and a group's create, read, patch and delete. They also cover a duplicate
 * group name, clamping of startIndex, and a remove followed by a replace within one patch.
 */
package de.braretix.api.scim.controller;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.ImportUsers;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.tenant.business.TenantService;

import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * The SCIM 2.0 API of a tenant's identity provider, with the client token of the tenant: discovery
 * and users, groups kept as user groups of the people service.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ScimTest {

    // One shared mapper parses every SCIM answer.
    private static final JsonMapper JSON = JsonMapper.builder().build();
    private static final String USERS = "/api/scim/v2/Users";
    private static final String GROUPS = "/api/scim/v2/Groups";

    @Autowired
    private ImportUsers _importUsers;

    @Autowired
    private TenantService _tenantService;

    @Autowired
    private PersonReadDataService _persons;

    // Both fields are set again before every test by tenantWithClient.
    private TenantId _tenantId;
    private String _client;

    @BeforeEach
    void tenantWithClient() throws Exception {
        // A random tenant id is created with name "Tenant " plus the id, four null arguments and
        // false.
        _tenantId = TenantId.random();
        _tenantService.createOrUpdateTenant(_tenantId, "Tenant " + _tenantId, null, null, null, null, false);
        // Every send that names no other client uses this tenant's authorization.
        _client = _importUsers.clientAuthorization(_tenantId);
    }

    @Test
    void discoveryDescribesTheUsersAndGroups() throws Exception {
        // ServiceProviderConfig must report PATCH as supported.
        assertTrue(send("GET", "/api/scim/v2/ServiceProviderConfig", null).body().contains("\"patch\":{\"supported\":true"));
        final String types = send("GET", "/api/scim/v2/ResourceTypes", null).body();
        // The resource types give /scim/Users and /scim/Groups as endpoints, although the requests
        // here go to /api/scim/v2.
        assertTrue(types.contains("\"endpoint\":\"/scim/Users\"") && types.contains("\"endpoint\":\"/scim/Groups\""), types);
        // The core User schema, fetched by its URN, must describe userName.
        assertTrue(send("GET", "/api/scim/v2/Schemas/urn:ietf:params:scim:schemas:core:2.0:User", null).body().contains("userName"));
    }

    @Test
    void aUserIsCreatedFoundPatchedAndDeleted() throws Exception {
        final String userName = "scim-" + UUID.randomUUID() + "@example.org";
        // Creation must answer 201; the returned id is a UUID that person() looks up as the
        // person's uid.
        final HttpResponse<String> created = send("POST", USERS, user(userName, "Katherine", "Johnson"));
        assertEquals(201, created.statusCode(), created.body());
        final String id = JSON.readTree(created.body()).get("id").asString();
        final String user = USERS + "/" + id;
        // The new person carries the family name sent and belongs to the client's tenant.
        assertEquals("Johnson", person(id).getLastName());
        assertEquals(_tenantId, person(id).getTenantId());

        final JsonNode found = JSON.readTree(send("GET", USERS + "?filter=userName%20eq%20%22" + userName + "%22", null).body());
        assertEquals(1, found.get("totalResults").asInt(), found.toString());
        assertEquals(id, found.get("Resources").get(0).get("id").asString());

        // A replace on name.familyName changes the person's last name from Johnson to Goble.
        final HttpResponse<String> patched = send("PATCH", user, "{\"schemas\":[\"urn:ietf:params:scim:api:messages:2.0:PatchOp\"],"
            + "\"Operations\":[{\"op\":\"replace\",\"path\":\"name.familyName\",\"value\":\"Goble\"}]}");
        assertEquals(200, patched.statusCode(), patched.body());
        assertEquals("Goble", person(id).getLastName());
        // The same user asked for with another new tenant's client must be 404, not 403.
        assertEquals(404, send("GET", user, null, _importUsers.clientAuthorization(TenantId.random())).statusCode());

        // Delete answers 204 with no content, and a later read of the user is 404.
        assertEquals(204, send("DELETE", user, null).statusCode());
        assertEquals(404, send("GET", user, null).statusCode());
    }

    @Test
    void aGroupIsKeptWithItsMembersAsAUserGroup() throws Exception {
        // The member user is created first, so its id can go into the group's members.
        final String member = JSON.readTree(send("POST", USERS, user("scim-" + UUID.randomUUID() + "@example.org", "Mary", "Jackson"))
            .body()).get("id").asString();
        final HttpResponse<String> created = send("POST", GROUPS, "{\"schemas\":[\"urn:ietf:params:scim:schemas:core:2.0:Group\"],"
            + "\"displayName\":\"Engineers\",\"members\":[{\"value\":\"" + member + "\"}]}");
        assertEquals(201, created.statusCode(), created.body());
        // The group path is built from the id in the creation answer.
        final String group = GROUPS + "/" + JSON.readTree(created.body()).get("id").asString();

        final JsonNode read = JSON.readTree(send("GET", group, null).body());
        assertEquals("Engineers", read.get("displayName").asString());
        // The group's first member must be the user, by SCIM id.
        assertEquals(member, read.get("members").get(0).get("value").asString());
        // "engineers" differs from the existing "Engineers" only in case and must still conflict
        // with 409.
        assertEquals(409, send("POST", GROUPS, "{\"schemas\":[\"urn:ietf:params:scim:schemas:core:2.0:Group\"],\"displayName\":\"engineers\"}")
            .statusCode());

        // After the Java escapes, the JSON path reads members[value eq "<id>"], removing just that
        // member.
        final HttpResponse<String> patched = send("PATCH", group, "{\"schemas\":[\"urn:ietf:params:scim:api:messages:2.0:PatchOp\"],"
            + "\"Operations\":[{\"op\":\"remove\",\"path\":\"members[value eq \\\"" + member + "\\\"]\"}]}");
        assertEquals(200, patched.statusCode(), patched.body());
        // path() gives a missing node when members is absent, so isEmpty holds whether the array
        // is empty or left out.
        assertTrue(JSON.readTree(send("GET", group, null).body()).path("members").isEmpty());
        // Delete must answer 204 before the repeated reads for the 404.
        assertEquals(204, send("DELETE", group, null).statusCode());
        // the people service deletes it, and its deletion comes back over the group topic
        await().atMost(Duration.ofSeconds(30)).until(() -> send("GET", group, null).statusCode() == 404);
    }

    @Test
    void aStartIndexBelowOneIsTakenAsOne() throws Exception {
        final String userName = "scim-" + UUID.randomUUID() + "@example.org";
        // The tenant was created for this test, so this is the only user created in it here.
        assertEquals(201, send("POST", USERS, user(userName, "Christine", "Darden")).statusCode());

        // startIndex=0 is below SCIM's first index of 1.
        final HttpResponse<String> page = send("GET", USERS + "?startIndex=0&count=10", null);
        assertEquals(200, page.statusCode(), page.body());
        // The answer reports startIndex 1, and the page of up to 10 still contains the new user.
        assertEquals(1, JSON.readTree(page.body()).get("startIndex").asInt(), page.body());
        assertTrue(page.body().contains(userName), page.body());
    }

    @Test
    void aReplaceAfterARemoveInOnePatchKeepsTheMember() throws Exception {
        final String member = JSON.readTree(send("POST", USERS, user("scim-" + UUID.randomUUID() + "@example.org", "Dorothy", "Vaughan"))
            .body()).get("id").asString();
        final HttpResponse<String> created = send("POST", GROUPS, "{\"schemas\":[\"urn:ietf:params:scim:schemas:core:2.0:Group\"],"
            + "\"displayName\":\"Computers\",\"members\":[{\"value\":\"" + member + "\"}]}");
        assertEquals(201, created.statusCode(), created.body());
        final String group = GROUPS + "/" + JSON.readTree(created.body()).get("id").asString();

        // Operations run in the order sent: first the member is removed, then members is replaced
        // by a list holding that same member.
        final HttpResponse<String> patched = send("PATCH", group, "{\"schemas\":[\"urn:ietf:params:scim:api:messages:2.0:PatchOp\"],"
            + "\"Operations\":[{\"op\":\"remove\",\"path\":\"members[value eq \\\"" + member + "\\\"]\"},"
            + "{\"op\":\"replace\",\"path\":\"members\",\"value\":[{\"value\":\"" + member + "\"}]}]}");
        assertEquals(200, patched.statusCode(), patched.body());
        final String read = send("GET", group, null).body();
        // The group read afterwards must still contain the member.
        assertTrue(read.contains(member), read);
    }

    // A SCIM user id is parsed as a UUID and read as the person's uid.
    private DBPerson person(final String scimId) {
        return _persons.getPersonByUid(UUID.fromString(scimId));
    }

    // The userName doubles as externalId and primary email address.
    private static String user(final String userName, final String givenName, final String familyName) {
        return "{\"schemas\":[\"urn:ietf:params:scim:schemas:core:2.0:User\"],\"userName\":\"" + userName + "\",\"externalId\":\""
            + userName + "\",\"name\":{\"givenName\":\"" + givenName + "\",\"familyName\":\"" + familyName + "\"},"
            + "\"emails\":[{\"value\":\"" + userName + "\",\"primary\":true}],\"active\":true}";
    }

    // Sends with the tenant's client authorization set before the test.
    private HttpResponse<String> send(final String method, final String path, final String json) throws Exception {
        return send(method, path, json, _client);
    }

    // The client value is handed to ImportUsers.send along with method, path and optional JSON
    // body.
    private HttpResponse<String> send(final String method, final String path, final String json, final String client) throws Exception {
        return _importUsers.send(client, method, path, json);
    }
}
