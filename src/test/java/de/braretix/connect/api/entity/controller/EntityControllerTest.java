/*
 * Two tests on groups made through createGroup. The first reads, for each new group, the records
 * that KafkaRecords returns from the just.item.actions topic. Each record must carry the group's
 * drive write role and the condition of tenant or SUPERADMIN, and the captured output must show no
 * InvalidIdServiceException. The second walks one group and its child through reading, the wiki,
 * membership, subscription, preview, listings and deletion, as the admin, a colleague of the same
 * tenant and a user of another tenant.
 */
package de.braretix.connect.api.entity.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.KafkaRecords;
import de.braretix.TestUsers.TestUser;
import de.braretix.connect.api.SocialApiTest;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.wikieditor.business.WikiEditorService;
import de.braretix.onx.wikieditor.shared.server.model.DBWikiVersion;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

import org.awaitility.Awaitility;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import tools.jackson.databind.JsonNode;

/**
 * Entities, members, options, preview and child entities: a user creates a group
 * and a child group, a colleague joins; an entity's admin alone deletes it, and a person of another
 * tenant sees none of it. The drive privacy of new groups is published once they are committed.
 */
@ExtendWith(OutputCaptureExtension.class)
class EntityControllerTest extends SocialApiTest {

    /**
     * Used to write a wiki version directly, without going through the REST API.
     */
    @Autowired
    private WikiEditorService _wikiEditors;

    /**
     * Kafka bootstrap servers, handed to KafkaRecords to read the topic.
     */
    @Value("${kafka.bootstrapServers}")
    private String _kafka;

    @Test
    void theDrivePrivacyOfNewGroupsIsPublished(final CapturedOutput output) throws Exception {
        final TestUser member = _users.create();
        for (final String group : List.of(createGroup(member, "Garden club"), createGroup(member, "Chess club"))) {
            // one item for the creation and one for its first version, each with the group's own roles
            Awaitility.await().atMost(Duration.ofSeconds(30)).until(() -> KafkaRecords.valuesOf(_kafka, "just.item.actions", group).size() >= 2);
            for (final String item : KafkaRecords.valuesOf(_kafka, "just.item.actions", group)) {
                // Every record must grant DRIVE_DOCUMENT_WRITE to ENTITY_MEMBER of the id parsed
                // from the group, and must name the member's tenant or SUPERADMIN.
                assertTrue(item.contains("\"DRIVE_DOCUMENT_WRITE\":\"ENTITY_MEMBER," + EntityId.parse(group).getId() + "\"")
                    && item.contains("(" + member.tenantId() + " or SUPERADMIN)"), item);
            }
        }
        // The output is captured over the whole test, so one such exception from either group is
        // enough to fail it.
        assertFalse(output.getAll().contains("InvalidIdServiceException"), "an event was handled before its entity was committed");
    }

    @Test
    void aGroupShowsItsDataMembersOptionsAndChildren() throws Exception {
        final TestUser admin = _users.create();
        final TestUser colleague = _users.createIn(admin.tenantId());
        // A random name lets the listing of all groups below find this very group among those of
        // other tests.
        final String name = "Group " + UUID.randomUUID();
        final String group = createGroup(admin, name);
        // Passing the group as parent fills parentEntityIds, which makes this group the child's
        // parent.
        final String child = createGroup(admin, "Child of " + name, group);

        final JsonNode entity = ok(send(admin, "GET", "/api/v1/entity/" + group, null));
        assertEquals(name, entity.get("name").asString());
        assertTrue(entity.get("modules").toString().contains("WORKSTREAM"), entity.toString());
        assertEquals("ADMIN", entity.get("memberStatus").get("administrativeStatus").asString());

        // the wiki shows the version its editor saved
        ok(send(admin, "GET", "/api/v1/entity/" + group + "/wiki", null));
        // Writes the version straight through WikiEditorService for the wiki editor found by the
        // group's entity id, with the admin as author.
        _wikiEditors.insertWikiVersion(new DBWikiVersion(_wikiEditors.getDBWikiEditorByParentId(EntityId.parse(group)).getId(),
            "<p>Our rules</p>", admin.profileId().asPersonId()), null, true, false);
        // The HTML saved above must come back as the text of the first wiki entry.
        assertEquals("<p>Our rules</p>", ok(send(admin, "GET", "/api/v1/entity/" + group + "/wiki", null)).get(0).get("text").asString());
        // The child's baseData must list the parent group first among its linkedEntities.
        assertEquals(group, ok(send(admin, "GET", "/api/v1/entity/" + child + "/baseData", null))
            .get("linkedEntities").get(0).get("id").asString());

        // The colleague adds themselves as MEMBER through the members endpoint, using their own
        // profile id in the path.
        final JsonNode joined = ok(send(colleague, "PUT", "/api/v1/entity/" + group + "/members/" + colleague.profileId(),
            "{\"entityMemberStatus\":{\"memberStatus\":\"MEMBER\"}}"));
        assertEquals("MEMBER", joined.get("entityMemberStatus").get("memberStatus").asString());
        // The member list must hold both the admin and the colleague.
        final String members = ok(send(admin, "GET", "/api/v1/entity/" + group + "/members", null)).toString();
        assertTrue(members.contains(admin.profileId().toString()) && members.contains(colleague.profileId().toString()), members);
        // The subscription option takes a bare JSON string as its body.
        assertEquals("UNSUBSCRIBED", ok(send(colleague, "PUT", "/api/v1/entity/" + group + "/options/subscription",
            "\"UNSUBSCRIBED\"")).get("state").asString());

        // A preview with amount=EXTENDED must include the admin.
        final JsonNode preview = ok(send(colleague, "GET", "/api/v1/entity/" + group + "/preview?amount=EXTENDED", null));
        assertEquals(name, preview.get("name").asString());
        assertEquals(admin.profileId().toString(), preview.get("admin").get("id").asString());
        // The child listing fills in the background, so the test polls until the child's id
        // appears and then checks its name.
        assertTrue(await(colleague, "/api/v1/childentities/" + group + "/GROUP", a -> a.toString().contains(child))
            .toString().contains("Child of " + name));
        // count=1000 leaves room for the groups made by other tests; the random name picks out
        // this one.
        assertTrue(await(colleague, "/api/v1/entity/all/GROUP?count=1000", a -> a.toString().contains(name)).toString()
            .contains(group));

        // deleting is for the entity's admin; a person of another tenant reads nothing of it
        assertEquals(403, send(colleague, "DELETE", "/api/v1/entity/" + child, null).statusCode());
        // The admin's delete of the child answers with the bare string SUCCESS.
        assertEquals("SUCCESS", ok(send(admin, "DELETE", "/api/v1/entity/" + child, null)).asString());
        final TestUser stranger = _users.create();
        // A user of another tenant is refused both the member list and the preview.
        assertEquals(403, send(stranger, "GET", "/api/v1/entity/" + group + "/members", null).statusCode());
        assertEquals(403, send(stranger, "GET", "/api/v1/entity/" + group + "/preview", null).statusCode());
    }
}
