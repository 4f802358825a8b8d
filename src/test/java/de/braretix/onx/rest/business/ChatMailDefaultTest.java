package de.braretix.onx.rest.business;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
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
 * MAIL-04: the chat service asks whether chat mails are on by default for a plain profile.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ChatMailDefaultTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private ProfileConfigService _profileConfig;

    @Test
    void tellsTheChatServiceTheProfileDefault() throws Exception {
        final HttpResponse<String> response = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/rest/internal/chat/sendMailNotificationDefault"))));

        assertEquals(200, response.statusCode(), response.body());
        assertEquals(String.valueOf(_profileConfig.emailNotificationConcernMeDefault(Set.of(PersonRole.getPersonRoleByName("PROFILE")))),
            response.body().trim());
    }
}
