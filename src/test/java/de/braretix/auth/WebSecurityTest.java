/*
 * Boots the program on a random port, creates a user and sends the same request twice through the
 * xhr helper. With the user's own Authorization value the request must pass with 200. With a copy
 * whose last four characters are changed it must be refused with 403.
 */
package de.braretix.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The security chain lets a request with the program's own login token in, refuses a
 * token whose signature was tampered with (403 for script requests).
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class WebSecurityTest {

    @Autowired
    private TestUsers _users;

    @Test
    void tamperedTokenIsRefused() throws Exception {
        final TestUsers.TestUser user = _users.create();
        final String token = user.authorization();
        // Replaces the last four characters with a different block. A token ending in AAAA gets
        // BBBB; any other token gets AAAA. Either way the tampered value differs from the
        // original.
        final String tampered = token.substring(0, token.length() - 4) + (token.endsWith("AAAA") ? "BBBB" : "AAAA");

        // The untouched token is checked first, so a 403 below comes from the tampering and not
        // from a user the program does not accept.
        assertEquals(200, xhr("/platformVersion", token).statusCode());
        assertEquals(403, xhr("/platformVersion", tampered).statusCode());
    }

    // Adds the X-Requested-With header that marks a script request, which is the case where the
    // class comment expects 403 for a bad token.
    private HttpResponse<String> xhr(final String path, final String authorization) throws Exception {
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(path))).header("Authorization", authorization)
            .header("X-Requested-With", "XMLHttpRequest"));
    }
}
