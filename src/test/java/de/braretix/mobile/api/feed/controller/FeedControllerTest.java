/*
 * Drives the mobile feed endpoints over HTTP as two users of one tenant. The admin creates a
 * group, then posts and edits. The colleague reads the feed and the post, the admin comments and
 * edits the comment, and the colleague reads the comments and likes the post. At the end the admin
 * deletes the comment and the post, and each deletion is checked by reading the data back. The
 * steps must run in this order, because each later request uses ids that earlier responses
 * returned.
 */
package de.braretix.mobile.api.feed.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.braretix.TestUsers.TestUser;
import de.braretix.connect.api.SocialApiTest;

import org.junit.jupiter.api.Test;

import tools.jackson.databind.JsonNode;

/**
 * The mobile app's feed of a group: posts, their comments and likes; a person of another
 * tenant is refused.
 */
class FeedControllerTest extends SocialApiTest {

    @Test
    void membersPostCommentAndLikeInTheFeed() throws Exception {
        final TestUser admin = _users.create();
        final TestUser colleague = _users.createIn(admin.tenantId());
        final String group = createGroup(admin, "Mobile");
        final String feed = "/mobile/api/v1/feed/";

        // ok's result is read as JSON, and the new post's id is taken from its "id" field for
        // every later path.
        final String post = ok(send(admin, "POST", feed + group, "{\"title\":\"T\",\"text\":\"From the phone\",\"quillDelta\":\"" + QUILL + "\"}"))
            .get("id").asString();
        assertEquals("Edited", ok(send(admin, "PUT", feed + "posts/" + post, "{\"title\":\"T\",\"text\":\"Edited\",\"quillDelta\":\"" + QUILL + "\"}"))
            .get("text").asString());
        // await takes a condition on the feed response and returns the response once the feed
        // holds exactly one post.
        final JsonNode posts = await(colleague, feed + group, a -> a.get("posts").size() == 1).get("posts");
        assertEquals("Edited", posts.get(0).get("text").asString());
        assertEquals("Edited", ok(send(colleague, "GET", feed + "posts/" + post, null)).get("text").asString());

        final String comment = ok(send(admin, "POST", feed + "posts/" + post + "/comments", "{\"text\":\"Nice\"}")).get("id").asString();
        assertEquals("Nicer", ok(send(admin, "PUT", feed + "comments/" + comment, "{\"text\":\"Nicer\"}")).get("text").asString());
        assertEquals("Nicer", ok(send(colleague, "GET", feed + "posts/" + post + "/comments", null)).get(0).get("text").asString());
        // The body is the bare JSON literal true, and the expected count of 1 is the colleague's
        // single like.
        assertEquals(1, ok(send(colleague, "PUT", feed + "likes/" + post, "true")).get("count").asInt());
        // The likers list names the colleague first, and it is compared by profile id in string
        // form.
        assertEquals(colleague.profileId().toString(), ok(send(admin, "GET", feed + "likes/" + post + "/likers", null)).get(0).get("id").asString());
        // _users.create() without a tenant gives a person outside the admin's tenant, who gets 403
        // on the group feed.
        assertEquals(403, send(_users.create(), "GET", feed + group, null).statusCode());

        // The comment is deleted before the post, and an empty comment list confirms the deletion
        // before the post goes too.
        ok(send(admin, "DELETE", feed + "comments/" + comment, null));
        assertEquals(0, ok(send(admin, "GET", feed + "posts/" + post + "/comments", null)).size());
        ok(send(admin, "DELETE", feed + "posts/" + post, null));
        assertEquals(0, ok(send(admin, "GET", feed + group, null)).get("posts").size());
    }
}
