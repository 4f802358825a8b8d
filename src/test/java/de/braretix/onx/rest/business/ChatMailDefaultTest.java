/*
 * Two tests of internal endpoints used by the chat service. The first compares the plain body of
 * the default endpoint with the value ProfileConfigService computes for the PROFILE role, so the
 * expectation follows the configuration instead of a fixed value. The second hands the app-config
 * consumer a tenant's chat app and its position directly, as if they had come from the topic. It
 * then posts unread chat counts keyed by "PERSON,<profile id>" and reads the resulting mail from
 * GreenMail.
 */
package de.braretix.onx.rest.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.GreenMailInbox;
import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.app.kafka.KafkaAppConfigKafkaConsumer;
import de.braretix.onx.app.model.AppId;
import de.braretix.onx.common.business.configfile.ProfileConfigService;
import de.braretix.onx.authorization.business.PersonRole;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The chat service asks whether chat mails are on by default for a plain profile, and has
 * the unread chats of a person mailed (read from GreenMail), in the colours of the mail design.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ChatMailDefaultTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private ProfileConfigService _profileConfig;

    @Autowired
    private KafkaAppConfigKafkaConsumer _appConfigConsumer;

    @Test
    void tellsTheChatServiceTheProfileDefault() throws Exception {
        // A plain GET with no Authorization header set by the test.
        final HttpResponse<String> response = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/rest/internal/chat/sendMailNotificationDefault"))));

        assertEquals(200, response.statusCode(), response.body());
        // String.valueOf turns the boolean into "true" or "false", which is compared with the
        // trimmed body.
        assertEquals(String.valueOf(_profileConfig.emailNotificationConcernMeDefault(Set.of(PersonRole.getPersonRoleByName("PROFILE")))),
            response.body().trim());
    }

    @Test
    void unreadChatsAreMailedToTheReceiver() throws Exception {
        final TestUsers.TestUser user = _users.create();
        // The tenant's chat app, as the admin service publishes it on the app-config topic.
        final String appId = AppId.fromCoreAppId("CHAT", user.tenantId()).toString();
        // Calling listen directly stands in for the topic delivery. The app name "Team Talk" given
        // here is the name the mail text must show.
        _appConfigConsumer.listen(appId, "{\"id\":\"" + appId + "\",\"tenantId\":\"" + user.tenantId() + "\",\"color\":\"#112233\","
            + "\"active\":true,\"icon\":{\"defaultUrl\":\"https://example.org/chat.png\"},\"type\":\"CHAT\",\"name\":\"Team Talk\","
            + "\"nameDefault\":\"Chat\",\"placements\":[]}");
        // Places the app at position 1 for the tenant. Both messages go in before the mail
        // request, because the mail checked below carries the app's name.
        _appConfigConsumer.listen(KafkaAppConfigKafkaConsumer.APP_POSITION_UPDATE_KEY, "{\"tenantId\":\"" + user.tenantId()
            + "\",\"positions\":[{\"appId\":\"" + appId + "\",\"position\":1}]}");

        // The body maps one receiver key to that receiver's chats; the unread counts 3 and 2 add
        // up to the 5 checked below.
        final HttpResponse<String> response = _users.postJson("/rest/internal/chat/mail", "{\"PERSON," + user.profileId().getId()
            + "\":[{\"chatId\":\"chat-1\",\"title\":\"Release planning\",\"unreadMessageCount\":3},"
            + "{\"chatId\":\"chat-2\",\"title\":\"Coffee\",\"unreadMessageCount\":2}]}");
        assertEquals(200, response.statusCode(), response.body());

        final GreenMailInbox.Mail mail = GreenMailInbox.await(user.email()).get(0);
        // 3 + 2 = 5: the subject carries the total across all chats, not a per-chat count.
        assertTrue(mail.subject().contains("5"), mail.subject());
        assertTrue(mail.text().contains("You have 5 unread messages in Team Talk"), mail.text());
        assertTrue(mail.text().contains("- Release planning: 3 unread (http://"), mail.text());
        assertTrue(mail.text().contains("/chat/chat-2)"), mail.text());
        // The button shows #EC004A, not the app colour #112233, so the mail design sets it;
        // #EC004A is also the button colour the tenant design returns after a reset in
        // MailDesignControllerTest.
        assertTrue(mail.html().contains("background-color:#EC004A"), mail.html());
    }
}
