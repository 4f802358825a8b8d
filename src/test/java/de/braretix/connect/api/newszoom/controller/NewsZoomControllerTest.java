/*
 * One scenario: a tenant's manager sets up the news overview and a member of the same tenant reads
 * it, followed by the refusals. The manager role is granted before any call, so
 * mayConfigureNewsZoom differs between two users of one tenant. The group and the post created
 * first give the overview one channel with a message to show.
 */
package de.braretix.connect.api.newszoom.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers.TestUser;
import de.braretix.connect.api.SocialApiTest;
import de.braretix.permission.client.model.Role;

import org.junit.jupiter.api.Test;

import tools.jackson.databind.JsonNode;

/**
 * The tenant's manager configures the news overview and its sections; members read it and
 * its messages. Members may not configure it, and nobody reads the settings of another tenant.
 */
class NewsZoomControllerTest extends SocialApiTest {

    @Test
    void theManagerConfiguresTheNewsOverview() throws Exception {
        final TestUser manager = _users.create();
        final TestUser member = _users.createIn(manager.tenantId());
        // The role is all that sets the manager apart from the member, who is refused the same PUT
        // further down.
        grant(Role.manage(manager.tenantId().asString()), manager);
        final String settings = "/api/v1/newszoom/settings/" + manager.tenantId();
        final String group = createGroup(manager, "Announcements");
        // Posts into the group's workstream, so the overview's channel has a message whose text
        // can be searched for.
        ok(send(manager, "POST", "/api/v1/workstream/" + group, "{\"title\":\"T\",\"text\":\"Big news\",\"quillDelta\":\"" + QUILL + "\"}"));

        assertTrue(ok(send(manager, "GET", "/api/v1/newszoom/config/" + manager.tenantId(), null)).get("mayConfigureNewsZoom").asBoolean());
        assertFalse(ok(send(member, "GET", "/api/v1/newszoom/config/" + manager.tenantId(), null)).get("mayConfigureNewsZoom").asBoolean());
        // Settings are written before the sections. The member reads back the values MANUAL and 12
        // below.
        ok(send(manager, "PUT", settings, "{\"cycleAutomatically\":false,\"openOn\":\"MANUAL\",\"cycleDelayInSeconds\":12}"));
        // Adds one section whose only channel is the group, shown in order 1 and not limited to
        // pinned messages.
        ok(send(manager, "PUT", settings + "/sections",
            "{\"sectionsToAdd\":[{\"name\":\"Company\",\"showOnlyPinned\":false,\"order\":1,\"channelIds\":[\"" + group + "\"]}]}"));

        final JsonNode read = ok(send(member, "GET", settings, null));
        assertEquals("MANUAL", read.get("openOn").asString());
        assertEquals(12, read.get("cycleDelayInSeconds").asInt());
        assertEquals("[\"" + group + "\"]", read.get("sections").get(0).get("channelIds").toString());
        // The messages are read through await with a predicate on the post text, and the returned
        // result is checked again for that text.
        assertTrue(await(member, "/api/v1/newszoom?channelIds=" + group, a -> a.toString().contains("Big news")).toString().contains("Big news"));

        // The member may read the settings but not write them.
        assertEquals(403, send(member, "PUT", settings, "{\"cycleAutomatically\":true,\"openOn\":\"LOGIN\",\"cycleDelayInSeconds\":9}").statusCode());
        // A user of another tenant may not even read the settings.
        assertEquals(403, send(_users.create(), "GET", settings, null).statusCode());
    }
}
