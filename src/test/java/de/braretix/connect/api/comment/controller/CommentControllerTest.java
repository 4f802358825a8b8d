/*
 * Builds one scene in the tenant of a fresh admin: a group, a workstream message in it and a
 * comment on that message, and then checks who may do what. The author edits and later deletes the
 * comment. A colleague from the same tenant reads the comments and likes the message, but may
 * neither comment nor edit. A user of another tenant is refused both reading and liking.
 */
package de.braretix.connect.api.comment.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers.TestUser;
import de.braretix.connect.api.SocialApiTest;

import org.junit.jupiter.api.Test;

/**
 * Comments and likes on a workstream message: members comment, their author
 * edits and deletes, colleagues of the tenant read and like; others are refused.
 */
class CommentControllerTest extends SocialApiTest {

    @Test
    void membersCommentAndColleaguesLike() throws Exception {
        final TestUser admin = _users.create();
        final TestUser colleague = _users.createIn(admin.tenantId());
        final TestUser stranger = _users.create();
        final String group = createGroup(admin, "Comments");
        final String message = ok(send(admin, "POST", "/api/v1/workstream/" + group,
            "{\"title\":\"T\",\"text\":\"Comment on me\",\"quillDelta\":\"" + QUILL + "\"}")).asString();

        final String comment = ok(send(admin, "POST", "/api/v1/comment", "{\"parentId\":\"" + message + "\",\"text\":\"First\"}")).asString();
        // The update sends "Second " with a trailing space and gets "Second" back, so the stored
        // text comes back trimmed.
        assertEquals("Second", ok(send(admin, "PUT", "/api/v1/comment/" + comment, "{\"text\":\"Second \"}")).get("text").asString());
        assertEquals("Second", ok(send(colleague, "GET", "/api/v1/comment?parentId=" + message, null)).get("subList").get(0).get("text").asString());
        // The colleague sees the one comment, but mayCreate is false, which matches the 403 on the
        // colleague's own POST below.
        assertEquals("{\"count\":1,\"mayCreate\":false}", ok(send(colleague, "GET", "/api/v1/comment/metadata/" + message, null)).toString());
        assertEquals(403, send(colleague, "POST", "/api/v1/comment", "{\"parentId\":\"" + message + "\",\"text\":\"Me too\"}").statusCode());
        assertEquals(403, send(colleague, "PUT", "/api/v1/comment/" + comment, "{\"text\":\"Mine\"}").statusCode());
        assertEquals(403, send(stranger, "GET", "/api/v1/comment/" + comment, null).statusCode());

        // The body of a like is the bare JSON literal true, not an object.
        assertTrue(ok(send(colleague, "PUT", "/api/v1/like/" + message, "true")).get("liked").asBoolean());
        assertEquals(1, ok(send(admin, "GET", "/api/v1/like/" + message, null)).get("count").asInt());
        // The likers list holds the colleague's profile id as its first entry's id.
        assertEquals(colleague.profileId().toString(), ok(send(admin, "GET", "/api/v1/like/" + message + "/likers", null)).get(0).get("id").asString());
        assertEquals(403, send(stranger, "PUT", "/api/v1/like/" + message, "true").statusCode());

        assertEquals("SUCCESS", ok(send(admin, "DELETE", "/api/v1/comment/" + comment, null)).asString());
        // After the delete, the comment listing reports a totalSize of 0 for the message.
        assertEquals(0, ok(send(admin, "GET", "/api/v1/comment?parentId=" + message, null)).get("totalSize").asInt());
    }
}
