package de.braretix.connect.api.workstream.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers.TestUser;
import de.braretix.connect.api.SocialApiTest;
import de.braretix.onx.tenant.business.TenantService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import tools.jackson.databind.JsonNode;

/**
 * Members post to their group's workstream; members and colleagues of the tenant read it,
 * its author edits, the group's admin pins and deletes. Colleagues who are not members may not
 * post, persons of another tenant may not read.
 */
class WorkstreamControllerTest extends SocialApiTest {

    @Autowired
    private TenantService _tenants;

    @Test
    void membersPostAndEveryoneOfTheTenantReads() throws Exception {
        final TestUser admin = _users.create();
        final TestUser member = _users.createIn(admin.tenantId());
        final TestUser colleague = _users.createIn(admin.tenantId());
        final String group = createGroup(admin, "Team");
        ok(send(member, "PUT", "/api/v1/entity/" + group + "/members/" + member.profileId(), "{\"entityMemberStatus\":{\"memberStatus\":\"MEMBER\"}}"));

        final String message = ok(send(member, "POST", "/api/v1/workstream/" + group,
            "{\"title\":\"News\",\"text\":\"Hello team\",\"quillDelta\":\"" + QUILL + "\"}")).asString();
        // the member's joining is an entry of the stream too, written in the background, maybe after the post
        assertTrue(await(colleague, "/api/v1/workstream/" + group, a -> a.toString().contains("Hello team")).get("messages")
            .toString().contains("\"id\":\"" + message + "\""));
        // the start page shows the messages of what its owner subscribed to: the creator his group
        assertTrue(await(admin, "/api/v1/workstream", a -> a.toString().contains(message)).toString().contains("Hello team"));

        ok(send(member, "PUT", "/api/v1/workstream/message/" + message, "{\"title\":\"News\",\"text\":\"Hello all\",\"quillDelta\":\"" + QUILL + "\"}"));
        assertEquals("Hello all", ok(send(colleague, "GET", "/api/v1/workstream/message/" + message, null)).get("text").asString());
        assertTrue(ok(send(member, "GET", "/api/v1/workstream/" + group + "/messages/latest?since=2000-01-01T00:00:00.000Z", null)).has(message));
        // pinned messages leave the stream for its pinned section
        ok(send(admin, "PUT", "/api/v1/workstream/message/" + message + "/pin", "true"));
        assertEquals(message, ok(send(member, "GET", "/api/v1/workstream/" + group + "/pinned", null)).get("messages").get(0).get("id").asString());

        assertEquals(403, send(colleague, "POST", "/api/v1/workstream/" + group,
            "{\"title\":\"T\",\"text\":\"Not mine\",\"quillDelta\":\"" + QUILL + "\"}").statusCode());
        assertEquals(403, send(colleague, "DELETE", "/api/v1/workstream/message/" + message, null).statusCode());
        assertEquals(403, send(_users.create(), "GET", "/api/v1/workstream/" + group, null).statusCode());
        assertEquals("SUCCESS", ok(send(admin, "DELETE", "/api/v1/workstream/message/" + message, null)).asString());
        assertFalse(ok(send(member, "GET", "/api/v1/workstream/" + group, null)).toString().contains(message));
    }

    @Test
    void translatesWithTheTenantsDeepLKey() throws Exception {
        final TestUser user = _users.create();
        _tenants.createOrUpdateTenant(user.tenantId(), "Tenant " + user.tenantId(), null, null, null, "key:fx", false);

        final JsonNode translations = ok(send(user, "POST", "/api/v1/workstream/message/translate?target-language=DE", "[\"Hello\",\"World\"]"));
        assertEquals("[DE] World", translations.get(1).get("text").asString());
    }
}
