/*
 * Integration tests that change a group's privacy rules directly through the entity service and
 * then check over the HTTP API who may join, who must ask, who sees the name and who finds the
 * group in search. Each test creates fresh users and a fresh group, so nothing passes between
 * tests except the Spring context and the search index. savePrivacy writes visibility, joining and
 * join-request rules in one service call, and the checks that follow go through the inherited send
 * and ok helpers. awaitFound runs the index update itself on each poll, because new rules show up
 * in search only after that job has run.
 */
package de.braretix.connect.api.entity.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.GreenMailInbox;
import de.braretix.TestUsers.TestUser;
import de.braretix.connect.api.SocialApiTest;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityBaseData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.searchnew.business.SearchIndexService;

import java.time.Duration;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.awaitility.Awaitility;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import tools.jackson.databind.JsonNode;

/**
 * An entity's own privacy settings (the base data the entity editor saves) decide who joins it,
 * asks to join, reads its details and finds it: the default rules name the rights that read them.
 */
class EntityPrivacySettingsTest extends SocialApiTest {

    /**
     * Rule set holding only LOGGED_IN. As the first test shows, it admits colleagues of the same
     * tenant, while a user of another tenant is still refused.
     */
    private static final ImmutableSet<String> COLLEAGUES = ImmutableSet.of("LOGGED_IN");

    /**
     * Rule set naming the group's members. Used as visibility, it hides the group's details from
     * colleagues who have not joined.
     */
    private static final ImmutableSet<String> MEMBERS = ImmutableSet.of("ENTITY_MEMBER");

    /**
     * Empty rule set that grants the action to no one. With joining set to NOBODY, a member PUT is
     * either refused or only files a request, depending on the join-request rule.
     */
    private static final ImmutableSet<String> NOBODY = ImmutableSet.of();

    /**
     * Used only by savePrivacy, to load the group and store its new base data.
     */
    @Autowired
    private EntityService _entities;

    /**
     * Gives savePrivacy an authorization context for the admin, so the update runs with the
     * admin's rights.
     */
    @Autowired
    private AuthorizationContextProvider _authorizationContexts;

    /**
     * Used by awaitFound to push pending changes into the index on every poll.
     */
    @Autowired
    private SearchIndexService _searchIndex;

    @Test
    void colleaguesJoinByDefaultNotOnceJoiningIsClosed() throws Exception {
        final TestUser admin = _users.create();
        final TestUser colleague = _users.createIn(admin.tenantId());
        final String group = createGroup(admin, "Open group");
        // A new group starts with joining open to LOGGED_IN. The rule list is compared as its JSON
        // text, so order and quoting are part of the check.
        assertEquals("[\"LOGGED_IN\"]", ok(send(admin, "GET", "/api/v1/entity/" + group + "/baseData", null))
            .get("entityPrivacySettings").get("joiningRules").toString());
        // Under the default rule, a colleague's own PUT of MEMBER status makes them a member at
        // once.
        assertEquals("MEMBER", join(colleague, group).get("entityMemberStatus").get("memberStatus").asString());
        final TestUser stranger = _users.create();
        // A user from create() rather than createIn(...) belongs to another tenant, and the
        // default rule does not admit them.
        assertEquals(403, send(stranger, "PUT", "/api/v1/entity/" + group + "/members/" + stranger.profileId(), MEMBER).statusCode());

        // Visibility stays with colleagues, but joining and join requests are both emptied, so a
        // colleague who comes later can neither join nor ask.
        savePrivacy(admin, group, COLLEAGUES, NOBODY, NOBODY);
        final TestUser late = _users.createIn(admin.tenantId());
        assertEquals(403, send(late, "PUT", "/api/v1/entity/" + group + "/members/" + late.profileId(), MEMBER).statusCode());
        // The refused PUT leaves nothing behind: the status read back is NONE, not a pending
        // request.
        assertEquals("NONE", ok(send(late, "GET", "/api/v1/entity/" + group + "/members/" + late.profileId(), null))
            .get("entityMemberStatus").get("memberStatus").asString());
    }

    @Test
    void aJoinRequestIsAcceptedAndMailed() throws Exception {
        final TestUser admin = _users.create();
        final TestUser colleague = _users.createIn(admin.tenantId());
        // The random suffix keeps acceptance mails of earlier runs from matching the subject
        // searched for below.
        final String name = "Closed group " + UUID.randomUUID();
        final String group = createGroup(admin, name);
        // Joining is closed but join requests are open to colleagues. The same PUT that made a
        // member in the first test now only files a request.
        savePrivacy(admin, group, COLLEAGUES, NOBODY, COLLEAGUES);

        assertEquals("JOIN_REQUEST_SENT", join(colleague, group).get("entityMemberStatus").get("memberStatus").asString());
        // The admin accepts by sending the same MEMBER body for the colleague's profile.
        assertEquals("MEMBER", ok(send(admin, "PUT", "/api/v1/entity/" + group + "/members/" + colleague.profileId(), MEMBER))
            .get("entityMemberStatus").get("memberStatus").asString());
        // The mail is polled for up to 30 seconds and picked out by its exact subject, so other
        // mails in the colleague's inbox are ignored.
        final GreenMailInbox.Mail mail = Awaitility.await().atMost(Duration.ofSeconds(30)).until(() -> GreenMailInbox.read(colleague.email())
            .stream().filter(m -> m.subject().equals("Test User accepted your join request for GROUP " + name)).findFirst().orElse(null), m -> m != null);
        // The mail text doubles as the failure message, so a mismatch shows what was actually
        // sent.
        assertTrue(mail.text().contains("Test User accepted your request to join " + name + " (GROUP)"), mail.text());
    }

    @Test
    void aGroupVisibleToItsMembersHidesItsDetailsFromOtherColleagues() throws Exception {
        final TestUser admin = _users.create();
        final TestUser member = _users.createIn(admin.tenantId());
        final TestUser colleague = _users.createIn(admin.tenantId());
        final String name = "Members' group " + UUID.randomUUID();
        final String group = createGroup(admin, name);
        join(member, group);
        // Before the change, the default visibility lets any colleague read the group's name.
        assertEquals(name, ok(send(colleague, "GET", "/api/v1/entity/" + group, null)).get("name").asString());

        // Visibility narrows to members, while joining stays open to colleagues. Being allowed to
        // join does not make them readers.
        savePrivacy(admin, group, MEMBERS, COLLEAGUES, NOBODY);
        assertEquals(name, ok(send(member, "GET", "/api/v1/entity/" + group, null)).get("name").asString());
        // Only the absence of the name is checked here, not a status code, so either a refusal or
        // a body without the name passes.
        assertFalse(send(colleague, "GET", "/api/v1/entity/" + group, null).body().contains(name));
        // The preview endpoint refuses the colleague outright with 403.
        assertEquals(403, send(colleague, "GET", "/api/v1/entity/" + group + "/preview", null).statusCode());
    }

    @Test
    void searchFindsAGroupForThoseWhoMayReadIt() throws Exception {
        final TestUser admin = _users.create();
        final TestUser member = _users.createIn(admin.tenantId());
        final TestUser colleague = _users.createIn(admin.tenantId());
        final TestUser stranger = _users.create();
        // Eight characters of a random UUID make the word unique to this run, so only this test's
        // two groups contain it.
        final String word = "Marmot" + UUID.randomUUID().toString().substring(0, 8);
        final String group = createGroup(admin, word + " group");
        // The stranger's group carries the same word but lives in another tenant. Each side should
        // therefore count only its own single group.
        final String strangersGroup = createGroup(stranger, word + " other group");
        join(member, group);
        // The expected string is the suggest ids in brackets followed by the ENTITY_GROUP count
        // from the full search, as built by awaitFound.
        awaitFound(colleague, word, "[" + group + "] 1");
        awaitFound(stranger, word, "[" + strangersGroup + "] 1");

        savePrivacy(admin, group, MEMBERS, COLLEAGUES, NOBODY);
        // After the change the colleague gets no suggestion and a count of 0. "[] 0" needs the
        // ENTITY_GROUP facet to be present with count 0, since a missing facet would give "?".
        awaitFound(colleague, word, "[] 0");
        // The member still finds the group through both the suggestion and the count.
        awaitFound(member, word, "[" + group + "] 1");
    }

    /**
     * A single body that requests MEMBER status. Depending on the sender and the group's rules, it
     * joins, asks to join or accepts a request.
     */
    private static final String MEMBER = "{\"entityMemberStatus\":{\"memberStatus\":\"MEMBER\"}}";

    /**
     * Sends the user's own MEMBER request and returns the parsed answer. Callers read
     * entityMemberStatus.memberStatus from it to learn whether the user joined or only asked.
     */
    private JsonNode join(final TestUser user, final String group) throws Exception {
        return ok(send(user, "PUT", "/api/v1/entity/" + group + "/members/" + user.profileId(), MEMBER));
    }

    /** Saves the privacy settings as the entity editor's RPC service (entityEdit saveBaseData) does. */
    private void savePrivacy(final TestUser admin, final String group, final ImmutableSet<String> visibility,
        final ImmutableSet<String> joining, final ImmutableSet<String> joinRequest) {
        // The group is reloaded by id, so the new base data starts from the stored entity. Only
        // visibility, joining and join request come from the arguments; the two further rule sets
        // are NOBODY and the list is empty.
        _entities.updateEntityBaseData(_authorizationContexts.getAuthorizationContext(admin.profileId().asPersonId(), admin.tenantId(), null),
            new EntityBaseData(_entities.getByIdNotNull(EntityId.parse(group)), visibility, joining, joinRequest, NOBODY, NOBODY,
                ImmutableList.of(), null), true);
    }

    /**
     * The ids the user's suggestions name and the groups the search counts. The search index queue is
     * shared by all programs on the database; its job runs at once so that this program indexes.
     */
    private void awaitFound(final TestUser user, final String word, final String expected) {
        // Polls once a second for up to 60 seconds. Each round first runs the index update in this
        // process and then builds a fresh answer from two requests.
        Awaitility.await().atMost(Duration.ofSeconds(60)).pollInterval(Duration.ofSeconds(1)).until(() -> {
            _searchIndex.updateSearchIndex();
            final StringBuilder ids = new StringBuilder();
            // Suggest ids are joined with ", " in the order returned, so an expected value with
            // two hits would depend on that order.
            for (final JsonNode result : ok(send(user, "POST", "/search/api/v1/search/suggest", "{\"searchString\":\"" + word + "\"}")).get("results")) {
                ids.append(ids.isEmpty() ? "" : ", ").append(result.get("id").asString());
            }
            // The group count is cut from the raw search body with a regex on the ENTITY_GROUP
            // facet. A body holding "count":1 gives "[id] 1"; a body without the facet gives
            // "[ids] ?", which matches no expected value.
            final Matcher count = Pattern.compile("\"id\":\"ENTITY_GROUP\",\"name\":\"ENTITY_GROUP\",\"count\":(\\d+)")
                .matcher(send(user, "POST", "/search/api/v1/search", "{\"searchString\":\"" + word + "\"}").body());
            return "[" + ids + "] " + (count.find() ? count.group(1) : "?");
        }, expected::equals);
    }
}
