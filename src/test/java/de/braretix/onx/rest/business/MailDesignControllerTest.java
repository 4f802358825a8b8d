/*
 * Tests the tenant mail design endpoint at TENANT_DESIGN and its effect on outgoing mail. The
 * first test makes one user superadmin through a role-assignment message and checks that a member
 * of the same tenant is refused while the admin may store colours. It then triggers an
 * unread-chats mail for the member, fed the same way as in ChatMailDefaultTest, finds the stored
 * colours in its HTML, and resets. The second test uploads a logo to the drive service, sets it as
 * the global logo, and checks that a tenant design without a logo reports that global path as its
 * default. Its finally block resets both designs so later tests see the global defaults again.
 */
package de.braretix.onx.rest.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.GreenMailInbox;
import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.app.kafka.KafkaAppConfigKafkaConsumer;
import de.braretix.onx.app.model.AppId;
import de.braretix.permission.client.kafka.SingleRoleAssignmentProducer;
import de.braretix.permission.client.model.Role;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

import tools.jackson.databind.json.JsonMapper;

/**
 * The administrator gives the tenant's mails its own colours, which the next mail to a
 * person of the tenant (an unread-chats mail, read from GreenMail) shows; a plain member may not
 * change them; a reset returns to the global design.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MailDesignControllerTest {

    // Path for send() below, which sends each request with the given user's Authorization header.
    private static final String TENANT_DESIGN = "/api/v1/mail-design/tenant";

    @Autowired
    private TestUsers _users;

    @Autowired
    private SingleRoleAssignmentProducer _roleAssignments;

    @Autowired
    private KafkaAppConfigKafkaConsumer _appConfigConsumer;

    // Base URL of the drive service's internal API; the logo upload goes there directly.
    @Value("${just-drive.internalApi.url}")
    private String _driveUrl;

    @Test
    void tenantColoursReachTheTenantsMails() throws Exception {
        final TestUsers.TestUser admin = _users.create();
        // Waits on the role message's offsets before any request that needs the admin's rights.
        _roleAssignments.addRoleReplacement(Role.SUPERADMIN, Role.profileRole(admin.profileId().asPersonId().getId())).waitForOffsets();
        // The member belongs to the admin's own tenant, so the refusal below is about the role and
        // not about a tenant mismatch.
        final TestUsers.TestUser member = _users.createIn(admin.tenantId());
        final String design = "{\"emailButtonColor\":\"#0a7e3d\",\"emailButtonTextColor\":\"#fefefe\",\"emailLinkColor\":\"#123abc\"}";

        // Any status of 400 or above counts as a refusal; no specific code is required.
        assertTrue(send(member, "PUT", design).statusCode() >= 400);
        final HttpResponse<String> saved = send(admin, "PUT", design);
        assertEquals(200, saved.statusCode(), saved.body());
        // The GET returns the stored design; the match on "\"emailButtonColor\":\"#0a7e3d\""
        // depends on the JSON being written without spaces.
        assertTrue(send(admin, "GET", null).body().contains("\"emailButtonColor\":\"#0a7e3d\""));

        final String appId = AppId.fromCoreAppId("CHAT", admin.tenantId()).toString();
        _appConfigConsumer.listen(appId, "{\"id\":\"" + appId + "\",\"tenantId\":\"" + admin.tenantId() + "\",\"color\":\"#112233\","
            + "\"active\":true,\"icon\":{\"defaultUrl\":\"https://example.org/chat.png\"},\"type\":\"CHAT\",\"name\":\"Chat\","
            + "\"nameDefault\":\"Chat\",\"placements\":[]}");
        _appConfigConsumer.listen(KafkaAppConfigKafkaConsumer.APP_POSITION_UPDATE_KEY, "{\"tenantId\":\"" + admin.tenantId()
            + "\",\"positions\":[{\"appId\":\"" + appId + "\",\"position\":1}]}");
        // The mail goes to the member, not to the admin who saved the design, so the design
        // applies to every person of the tenant.
        assertEquals(200, _users.postJson("/rest/internal/chat/mail", "{\"PERSON," + member.profileId().getId()
            + "\":[{\"chatId\":\"chat-1\",\"title\":\"Design\",\"unreadMessageCount\":1}]}").statusCode());
        final String html = GreenMailInbox.await(member.email()).get(0).html();
        // The button's inline style must carry the stored button colour and text colour next to
        // each other.
        assertTrue(html.contains("background-color:#0a7e3d;color:#fefefe"), html);

        final HttpResponse<String> reset = send(admin, "DELETE", null);
        assertEquals(200, reset.statusCode(), reset.body());
        // The DELETE answers with the design now in effect, which has the global button colour
        // #EC004A again.
        assertTrue(reset.body().contains("\"emailButtonColor\":\"#EC004A\""), reset.body());
    }

    /** The tenant's design without a logo of its own offers the global logo as its default. */
    @Test
    void theTenantsDefaultLogoIsTheGlobalLogo() throws Exception {
        final TestUsers.TestUser admin = _users.createAdmin();
        // A random boundary cannot occur inside the part's content.
        final String boundary = "logo-" + UUID.randomUUID();
        // A multipart body built by hand: one part named "files" with filename logo.png and type
        // image/png, the bytes "logo", and the closing "--boundary--", all separated by CRLF.
        final HttpResponse<String> uploaded = _users.send(HttpRequest.newBuilder(URI.create(_driveUrl + "/tmp/upload"))
            .header("Content-Type", "multipart/form-data; boundary=" + boundary)
            .POST(HttpRequest.BodyPublishers.ofString("--" + boundary + "\r\nContent-Disposition: form-data; name=\"files\"; filename=\"logo.png\""
                + "\r\nContent-Type: image/png\r\n\r\nlogo\r\n--" + boundary + "--\r\n")));
        assertEquals(200, uploaded.statusCode(), uploaded.body());
        // The upload answers with a JSON array; the id of its first element is the temporary file
        // id that the global design takes as its logo.
        final String tempId = JsonMapper.builder().build().readTree(uploaded.body()).get(0).get("id").asString();
        // The same colours go with both PUTs; the button colour equals the global value that the
        // first test sees after a reset.
        final String colours = "\"emailButtonColor\":\"#EC004A\",\"emailButtonTextColor\":\"#ffffff\",\"emailLinkColor\":\"#000000\"";
        try {
            final HttpResponse<String> global = _users.send(admin, "PUT", "/api/v1/mail-design", "{\"emailHeaderLogoId\":\"" + tempId + "\"," + colours + "}");
            assertEquals(200, global.statusCode(), global.body());
            // The global PUT answers with the stored logo path, which the tenant design must then
            // offer as its default.
            final String globalLogo = JsonMapper.builder().build().readTree(global.body()).get("emailHeaderLogoPath").asString();

            // The tenant PUT has no emailHeaderLogoId, so the tenant has no logo of its own and
            // falls back to the default.
            final HttpResponse<String> tenant = send(admin, "PUT", "{" + colours + "}");
            assertEquals(200, tenant.statusCode(), tenant.body());
            assertEquals(globalLogo, JsonMapper.builder().build().readTree(tenant.body()).get("defaultEmailHeaderLogoPath").asString(), tenant.body());
        } finally {
            // The tenant reset runs first, then the global one, and both run even when an
            // assertion above has failed.
            send(admin, "DELETE", null);
            _users.send(admin, "DELETE", "/api/v1/mail-design", null);
        }
    }

    private HttpResponse<String> send(final TestUsers.TestUser user, final String method, final String json) throws Exception {
        // A null json sends no body, as for GET and DELETE; the JSON Content-Type header is still
        // set.
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(TENANT_DESIGN)))
            .header("Authorization", user.authorization()).header("Content-Type", "application/json")
            .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)));
    }
}
