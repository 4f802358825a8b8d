/*
 * Tests the internal endpoints that an XMPP server calls back into. A new user's chat password is
 * fetched from ChatAuthenticationService and posted as form fields to the auth endpoint, and the
 * isuser endpoint is asked about one existing person id and one random one. Both endpoints answer
 * with status 200 and a plain "true" or "false" body. form() asserts that status and returns the
 * trimmed body.
 */
package de.braretix.onx.rest.business;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.chat.business.ChatAuthenticationService;
import de.braretix.onx.chat.shared.model.ChatUserType;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The XMPP server's callback accepts a user only with the temporary chat password the
 * program issued (as the chat API hands it to the web chat), and learns which chat users exist.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ChatAuthTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private ChatAuthenticationService _chatAuthentication;

    @Test
    void chatServerAcceptsOnlyTheIssuedPassword() throws Exception {
        final TestUsers.TestUser user = _users.create();
        final String password = _chatAuthentication.getChatPassword(ChatUserType.USER, user.profileId().asPersonId());
        // The chat login is the bare person id string, the same id the password was issued for.
        final String login = user.profileId().asPersonId().toString();

        assertEquals("true", auth(login, password));
        // Appending a single character must be rejected, so the endpoint compares the whole
        // password and not a prefix.
        assertEquals("false", auth(login, password + "x"));
        // The right password under a login with a "notification." prefix is refused, so a password
        // only holds for the login it was issued to.
        assertEquals("false", auth("notification." + login, password));
    }

    @Test
    void chatServerLearnsWhichUsersExist() throws Exception {
        final TestUsers.TestUser user = _users.create();

        assertEquals("true", isUser(user.profileId().asPersonId().toString()));
        // A random UUID belongs to no profile, so the server must be told that no such user
        // exists.
        assertEquals("false", isUser(UUID.randomUUID().toString()));
    }

    private String auth(final String user, final String password) throws Exception {
        // The server field is fixed to localhost; the login and password are put into the form
        // body as they are.
        return form("/rest/internal/chat/auth", "user=" + user + "&server=localhost&password=" + password);
    }

    private String isUser(final String user) throws Exception {
        return form("/rest/internal/chat/isuser", "user=" + user);
    }

    private String form(final String path, final String form) throws Exception {
        final HttpResponse<String> response = _users.send(HttpRequest.newBuilder(URI.create(_users.url(path)))
            .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)));
        // Any status other than 200 fails the test with the body as message, so a "false" result
        // is always a real answer and never an error page.
        assertEquals(200, response.statusCode(), response.body());
        // Trimming drops any surrounding whitespace or newline, so the body compares equal to
        // "true" or "false".
        return response.body().trim();
    }
}
