/*
 * A group admin posts a message with a two-answer poll. A colleague votes for the second answer, a
 * user of another tenant is refused, and the admin reads the count back.
 */
package de.braretix.connect.api.polls.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.braretix.TestUsers.TestUser;
import de.braretix.connect.api.SocialApiTest;

import org.junit.jupiter.api.Test;

import tools.jackson.databind.JsonNode;

/**
 * A poll posted in a group's workstream takes the votes of those who may read the
 * workstream; a person of another tenant is refused.
 */
class PollControllerTest extends SocialApiTest {

    @Test
    void readersOfTheWorkstreamVote() throws Exception {
        final TestUser admin = _users.create();
        final TestUser colleague = _users.createIn(admin.tenantId());
        final String group = createGroup(admin, "Polls");
        // The answer to the post is the new message id as a bare JSON string, hence asString on
        // the root node.
        final String message = ok(send(admin, "POST", "/api/v1/workstream/" + group, "{\"title\":\"Lunch\",\"text\":\"Where?\",\"quillDelta\":\""
            + QUILL + "\",\"poll\":{\"question\":\"Where?\",\"answers\":[\"Here\",\"There\"],\"allowMultipleAnswers\":false}}")).asString();
        // The poll comes back as the message's first attachment.
        final JsonNode poll = ok(send(admin, "GET", "/api/v1/workstream/message/" + message, null)).get("attachments").get(0);
        // The vote names the answer at index 1 ("There"). Answer ids sit one level deeper, under
        // id.id.
        final String vote = "{\"pollId\":\"" + poll.get("id").asString() + "\",\"checkedAnswers\":[{\"id\":\""
            + poll.get("answers").get(1).get("id").get("id").asString() + "\"}]}";

        ok(send(colleague, "POST", "/api/v1/polls/votes", vote));
        // The same vote from another tenant is refused and does not appear in the count below.
        assertEquals(403, send(_users.create(), "POST", "/api/v1/polls/votes", vote).statusCode());

        final JsonNode counted = ok(send(admin, "GET", "/api/v1/workstream/message/" + message, null)).get("attachments").get(0);
        assertEquals(1, counted.get("totalVotes").asInt());
        // The second answer's votes list voter profile ids, and the colleague is the only entry.
        assertEquals("[\"" + colleague.profileId() + "\"]", counted.get("answers").get(1).get("votes").toString());
    }
}
