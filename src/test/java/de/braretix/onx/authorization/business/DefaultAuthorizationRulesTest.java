package de.braretix.onx.authorization.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.TestUsers.TestUser;
import de.braretix.ToroApplication;
import de.braretix.onx.design.business.ThemeService;
import de.braretix.onx.design.shared.model.ThemeAttributeType;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import tools.jackson.databind.json.JsonMapper;

/**
 * The default rules of authorization-defaults.cfg, through the program's REST API: members of an
 * entity comment and read in it, others are refused; the system administrator (person role
 * SUPERADMIN) runs an administration job, a member is refused it and the administrator role.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DefaultAuthorizationRulesTest {

    private static final JsonMapper JSON = JsonMapper.builder().build();

    @Autowired
    private TestUsers _users;

    private static final String THEME = "/api/v1/theme/updateGlobal";




    @Autowired
    private ThemeService _themes;

    @Test
    void membersCommentAndReadInTheirEntityOthersAreRefused() throws Exception {
        // entities need the status of their versions: the administration job that sets them up
        // (no page or endpoint of the folders calls it) is run as an administrator
        final TestUser member = _users.create();
        final TestUser colleague = _users.createIn(member.tenantId());
        final TestUser stranger = _users.create();
        final String entity = createGroup(member);
        createGroup(colleague);

        final HttpResponse<String> posted = send(member, "POST", "/api/v1/comment", comment(entity, "Hello group"));
        assertEquals(200, posted.statusCode(), posted.body());
        final String comment = "/api/v1/comment/" + JSON.readTree(posted.body()).asString();
        final HttpResponse<String> read = send(member, "GET", comment, null);
        assertEquals(200, read.statusCode(), read.body());
        assertTrue(read.body().contains("Hello group"), read.body());

        // a member of another entity may read in the group of its tenant, but neither write nor
        // delete there
        assertEquals(403, send(colleague, "POST", "/api/v1/comment", comment(entity, "Hi")).statusCode());
        assertEquals(403, send(colleague, "DELETE", comment, null).statusCode());
        assertEquals(200, send(colleague, "GET", comment, null).statusCode());
        // a person of another tenant may not even read it
        assertEquals(403, send(stranger, "GET", comment, null).statusCode());
    }

    @Test
    void theAdministratorChangesTheGlobalThemeAMemberIsRefused() throws Exception {
        final TestUser member = _users.create();
        assertEquals(403, send(member, "PUT", "/api/v1/person/" + member.profileId() + "/roles", "[\"SUPERADMIN\"]").statusCode());
        final TestUser admin = _users.createAdmin();
        final String before = navigationColour();
        try {
            assertEquals(200, send(admin, "PUT", THEME, "{\"HORIZONTAL_NAVIGATION_BACKGROUND_COLOR\":\"#13579b\"}").statusCode());
            assertEquals("#13579b", navigationColour());
            assertEquals(403, send(member, "PUT", THEME, "{\"HORIZONTAL_NAVIGATION_BACKGROUND_COLOR\":\"#000000\"}").statusCode());
            assertEquals("#13579b", navigationColour());
        } finally {
            send(admin, "PUT", THEME, "{\"HORIZONTAL_NAVIGATION_BACKGROUND_COLOR\":\"" + before + "\"}");
        }
    }

    /**
     * A user whom the permission service knows as the system administrator (from a role
     * assignment on its topic) and who, as such, takes the program's administrator person role.
     */
    private static String comment(final String parent, final String text) {
        return "{\"parentId\":\"" + parent + "\",\"text\":\"" + text + "\"}";
    }

    private String navigationColour() {
        return _themes.getDefaultTheme().getThemeAttributes().stream()
            .filter(attribute -> attribute.getAttributeType() == ThemeAttributeType.HORIZONTAL_NAVIGATION_BACKGROUND_COLOR)
            .findFirst().orElseThrow().getValue();
    }

    private String createGroup(final TestUser admin) throws Exception {
        final HttpResponse<String> created = send(admin, "POST", "/api/v1/entity",
            "{\"name\":\"Group\",\"entityType\":\"GROUP\",\"adminId\":\"" + admin.profileId() + "\"}");
        assertEquals(200, created.statusCode(), created.body());
        return JSON.readTree(created.body()).asString();
    }

    private HttpResponse<String> send(final TestUser user, final String method, final String path, final String json)
        throws Exception {
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(path)))
            .header("Authorization", user.authorization()).header("Content-Type", "application/json")
            .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)));
    }
}
