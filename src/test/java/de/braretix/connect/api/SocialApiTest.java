package de.braretix.connect.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.braretix.TestUsers;
import de.braretix.TestUsers.TestUser;
import de.braretix.ToroApplication;
import de.braretix.permission.client.kafka.SingleRoleAssignmentProducer;
import de.braretix.permission.client.model.Role;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.function.Predicate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ContextConfiguration;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * The shared setup of the social content API tests: users of TestUsers calling the REST API with
 * their login token, groups they create, and roles the permission service hands them. The classes
 * stand in a context configuration of their own: as classes of the Spring Boot test in a superclass
 * they would count once for each class of the hierarchy and start a second program.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ContextConfiguration(classes = {ToroApplication.class, TestUsers.class})
public abstract class SocialApiTest {

    protected static final JsonMapper JSON = JsonMapper.builder().build();

    /** The editor model that a post needs beside its text. */
    protected static final String QUILL = "{\\\"ops\\\":[{\\\"insert\\\":\\\"x\\\\n\\\"}]}";

    @Autowired
    protected TestUsers _users;

    @Autowired
    private SingleRoleAssignmentProducer _roleAssignments;


    /** The permission service learns that the user holds the role. */
    protected void grant(final Role role, final TestUser user) throws Exception {
        _roleAssignments.addRoleReplacement(role, Role.profileRole(user.profileId().asPersonId().getId())).waitForOffsets();
    }

    protected String createGroup(final TestUser admin, final String name, final String... parents) throws Exception {
        final String parentIds = parents.length == 0 ? "" : ",\"parentEntityIds\":[\"" + String.join("\",\"", parents) + "\"]";
        return ok(send(admin, "POST", "/api/v1/entity",
            "{\"name\":\"" + name + "\",\"entityType\":\"GROUP\",\"adminId\":\"" + admin.profileId() + "\"" + parentIds + "}")).asString();
    }

    protected HttpResponse<String> send(final TestUser user, final String method, final String path, final String json)
        throws Exception {
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(path)))
            .header("Authorization", user.authorization()).header("Content-Type", "application/json")
            .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)));
    }

    protected static JsonNode ok(final HttpResponse<String> response) {
        assertEquals(200, response.statusCode(), response.body());
        return response.body().isEmpty() ? JSON.nullNode() : JSON.readTree(response.body());
    }

    /**
     * Asks again until the answer holds what a background step (search index, queue, topic)
     * brings, for at most half a minute; returns the last answer.
     */
    protected JsonNode await(final TestUser user, final String path, final Predicate<JsonNode> done) throws Exception {
        JsonNode answer = ok(send(user, "GET", path, null));
        for (int i = 0; i < 60 && !done.test(answer); i++) {
            Thread.sleep(500);
            answer = ok(send(user, "GET", path, null));
        }
        return answer;
    }
}
