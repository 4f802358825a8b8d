/*
 * Integration tests of the connect search API against a live index: groups and posts created over
 * HTTP must turn up in search and suggestions, profiles only within their own tenant, and only a
 * super administrator may rebuild the index. Each test builds a unique word from a UUID, so hits
 * from other runs cannot match. awaitFound polls the search until exactly that one teaser comes
 * back, because indexing completes after the creating call returns. The private helpers send
 * requests with the user's Authorization header and parse answers with one shared JsonMapper,
 * while two tests call beans directly instead of going through HTTP.
 */
package de.braretix.connect.api.search.controller;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.TestUsers.TestUser;
import de.braretix.ToroApplication;
import de.braretix.connect.api.search.converter.SuggestTeaserConverterFactory;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.container.shared.model.NewsChannelId;
import de.braretix.onx.searchnew.shared.model.NewsChannelSuggest;
import de.braretix.permission.client.kafka.SingleRoleAssignmentProducer;
import de.braretix.permission.client.model.Role;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * What a member creates reaches Solr through the program's update event and search index
 * queues and is found by the connect search and suggestions; only the administrator rebuilds the
 * index.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SearchControllerTest {

    // One mapper shared by all tests, used to read answers and to parse the filter type list.
    private static final JsonMapper JSON = JsonMapper.builder().build();

    @Autowired
    private TestUsers _users;

    // Lets the rebuild test give a person the super administrator role before calling the REST
    // API.
    @Autowired
    private SingleRoleAssignmentProducer _roleAssignments;

    // Supplies the activated entity types in their configured order, which the filter type test
    // compares against.
    @Autowired
    private EntityConfigService _entityConfig;

    // Lets one test apply a suggest teaser converter to an object directly, with no request and no
    // index.
    @Autowired
    private SuggestTeaserConverterFactory _suggestTeasers;

    @Test
    void groupOfAMemberIsFoundBySearchAndSuggestion() throws Exception {
        final TestUser member = _users.create();
        final String word = "quokka" + UUID.randomUUID().toString().substring(0, 8);
        final String group = createGroup(member, word);

        final JsonNode found = awaitFound(member, word, group);
        // The name carries the "Group " prefix that createGroup adds, and only the word is wrapped
        // in em tags as the highlight.
        assertEquals("Group <em>" + word + "</em>", found.get("name").asString());
        assertEquals("GROUP", found.get("type").asString());

        // the suggestion matches a part of the name
        final JsonNode suggested = JSON.readTree(get(member, "/api/v1/search/suggest?query=" + word.substring(0, 9)).body());
        // The query is the first nine characters ("quokka" plus three random ones), and the group
        // must be the top teaser.
        assertEquals(group, suggested.get("teasers").get(0).get("id").asString(), suggested.toString());
        // filterTypes must offer GROUP among the types a user can filter by.
        assertTrue(get(member, "/api/v1/search/filterTypes").body().contains("\"GROUP\""));
    }

    /** A like on a comment, which the search does not index, leaves the group and post made beside it to the indexer. */
    @Test
    void groupAndPostBesideALikedCommentAreFound() throws Exception {
        final TestUser member = _users.create();
        final String word = "bilby" + UUID.randomUUID().toString().substring(0, 8);
        // The comment sits on a post in another group named "old"; the answer body is the comment
        // id as a bare JSON string.
        final String comment = JSON.readTree(send(member, "POST", "/api/v1/comment",
            "{\"parentId\":\"" + post(member, createGroup(member, "old"), "old") + "\",\"text\":\"Nice\"}").body()).asString();

        // The like answers with the new count, which is 1 after the first like.
        assertEquals(1, JSON.readTree(send(member, "PUT", "/api/v1/like/" + comment, "true").body()).get("count").asInt());
        final String group = createGroup(member, word);
        // The post's word swaps bilby for wombat, so the group and the post are each found by
        // their own word with exactly one hit.
        final String post = post(member, group, "Post " + word.replace("bilby", "wombat"));

        awaitFound(member, word, group);
        awaitFound(member, word.replace("bilby", "wombat"), post);
        // The like is still counted after the indexer has handled the group and the post.
        assertEquals(1, JSON.readTree(get(member, "/api/v1/like/" + comment).body()).get("count").asInt());
    }

    /** The entity types listed after all other types keep the order of the entity configuration. */
    @Test
    void filterTypesListTheEntityTypesInTheirConfiguredOrder() throws Exception {
        final TestUser member = _users.create();
        final List<String> types = JSON.readValue(get(member, "/api/v1/search/filterTypes").body(), List.class);
        final List<String> entityTypes = _entityConfig.getOrderedActivatedEntityTypes().stream().map(type -> type.name()).toList();
        // others is the last position held by a type that is not a configured entity type. For
        // types [X, Y, E1, E2] with entity types E1 and E2, others is 1. getAsInt throws if every
        // listed type is an entity type.
        final int others = types.stream().filter(type -> !entityTypes.contains(type)).mapToInt(types::indexOf).max().getAsInt();
        // Positions of the entity types after that point, taken in configuration order; a type
        // missing from the list gives -1 and is dropped. In the example above this gives [2, 3].
        final List<Integer> positions = entityTypes.stream().map(types::indexOf).filter(position -> position > others).toList();
        assertTrue(positions.size() > 1, types.toString());
        // The positions must already be ascending, so the list keeps the configured order. At
        // least two are required, since one position would prove nothing about order.
        assertEquals(positions.stream().sorted().toList(), positions, types.toString());
    }

    /** A news channel suggestion reaches the client typed as a channel, not as a post. */
    @Test
    void newsChannelSuggestionIsTypedAsChannel() {
        final NewsChannelSuggest channel = new NewsChannelSuggest();
        channel.setId(new NewsChannelId(UUID.randomUUID().toString()));
        channel.setName("Company news");
        // The converter comes from the factory with false and null and is applied to a suggest
        // object that has only an id and a name.
        assertEquals("CHANNEL", _suggestTeasers.converter(false, null).apply(channel).getType());
    }

    @Test
    void profilesAreFoundByTheMembersOfTheirTenantOnly() throws Exception {
        final TestUser member = _users.create();
        final TestUser colleague = _users.createIn(member.tenantId());
        final TestUser stranger = _users.create();
        // Searches all PERSON results for "test user", with count set to 100.
        final String profiles = "/api/v1/search?query=test+user&type=PERSON&count=100";
        // The colleague's search is polled for up to 90 seconds until the member's profile id
        // appears, so the profile is indexed before the stranger searches.
        await().atMost(Duration.ofSeconds(90)).pollInterval(Duration.ofSeconds(1))
            .until(() -> get(colleague, profiles).body(), body -> body.contains("\"id\":\"" + member.profileId() + "\""));
        // The stranger, of another tenant, must not see that profile.
        assertTrue(!get(stranger, profiles).body().contains("\"id\":\"" + member.profileId() + "\""));
    }

    @Test
    void onlyTheAdministratorRebuildsTheIndex() throws Exception {
        final TestUser member = _users.create();
        final String word = "numbat" + UUID.randomUUID().toString().substring(0, 8);
        final String group = createGroup(member, word);
        awaitFound(member, word, group);
        // A plain member is refused the rebuild even though the group is already indexed.
        assertEquals(403, send(member, "POST", "/api/v1/search/reindex", null).statusCode());

        final TestUser admin = _users.create();
        // The role is published through the role assignment producer, and waitForOffsets waits for
        // it before the REST call that follows.
        _roleAssignments.addRoleReplacement(Role.SUPERADMIN, Role.profileRole(admin.profileId().asPersonId().getId())).waitForOffsets();
        // The person's roles are then set to SUPERADMIN over the API, which must answer 200.
        assertEquals(200, send(admin, "PUT", "/api/v1/person/" + admin.profileId() + "/roles", "[\"SUPERADMIN\"]").statusCode());
        final HttpResponse<String> reindex = send(admin, "POST", "/api/v1/search/reindex", null);
        // The rebuild answers with the JSON string SUCCESS, quotes included.
        assertEquals("\"SUCCESS\"", reindex.body());
        // the index is emptied and filled again from the database through the queue
        awaitFound(member, word, group);
    }

    private JsonNode awaitFound(final TestUser user, final String word, final String id) {
        // Polls once a second for up to 90 seconds, and each round asserts a 200 answer. A round
        // succeeds only when exactly one teaser comes back with the expected id, and that teaser
        // is returned.
        return await().atMost(Duration.ofSeconds(90)).pollInterval(Duration.ofSeconds(1)).until(() -> {
            final HttpResponse<String> search = get(user, "/api/v1/search?query=" + word);
            assertEquals(200, search.statusCode(), search.body());
            final JsonNode teasers = JSON.readTree(search.body()).get("teasers");
            return teasers.size() == 1 && teasers.get(0).get("id").asString().equals(id) ? teasers.get(0) : null;
        }, teaser -> teaser != null);
    }

    private String createGroup(final TestUser admin, final String word) throws Exception {
        final HttpResponse<String> created = send(admin, "POST", "/api/v1/entity",
            "{\"name\":\"Group " + word + "\",\"entityType\":\"GROUP\",\"adminId\":\"" + admin.profileId() + "\"}");
        assertEquals(200, created.statusCode(), created.body());
        // The answer is the new entity id as a bare JSON string.
        return JSON.readTree(created.body()).asString();
    }

    private String post(final TestUser author, final String group, final String text) throws Exception {
        // The text goes once as plain text and once inside a one-insert quill delta ending in a
        // newline. It is escaped twice, first for the delta string and then for the outer JSON.
        final HttpResponse<String> posted = send(author, "POST", "/api/v1/workstream/" + group, "{\"text\":\"" + text
            + "\",\"quillDelta\":\"{\\\"ops\\\":[{\\\"insert\\\":\\\"" + text + "\\\\n\\\"}]}\"}");
        assertEquals(200, posted.statusCode(), posted.body());
        return JSON.readTree(posted.body()).asString();
    }

    private HttpResponse<String> get(final TestUser user, final String path) throws Exception {
        return send(user, "GET", path, null);
    }

    private HttpResponse<String> send(final TestUser user, final String method, final String path, final String json) throws Exception {
        // Builds the request against the test server's URL with the user's Authorization header
        // and a JSON content type, and sends no body when json is null.
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(path)))
            .header("Authorization", user.authorization()).header("Content-Type", "application/json")
            .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)));
    }
}
