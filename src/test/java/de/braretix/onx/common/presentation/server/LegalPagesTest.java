/*
 * Boots the whole application on a random port and sends HTML requests through the TestUsers
 * helper without an Authorization header. One test walks a table of old paths and compares each
 * redirect's Location header with its expected target. The other loads the outdated-browser page
 * and checks that it embeds the favicon URL read from the Settings bean, so the page and the
 * running configuration must agree.
 */
package de.braretix.onx.common.presentation.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Old page paths lead to the login app's pages; browsers too old for the client get a page
 * of their own.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class LegalPagesTest {

    @Autowired
    private TestUsers _users;

    // Read at test time, so the expected favicon reference follows whatever the running
    // configuration holds instead of a fixed string.
    @Autowired
    private Settings _settings;

    @Test
    void legacyPathsRedirectToTheirPages() throws Exception {
        // Map.of accepts at most ten pairs and throws on a duplicate key; this table has eight, so
        // growing it past ten needs Map.ofEntries.
        final Map<String, String> targets = Map.of("/terms", "/about/terms", "/privacy", "/about/privacy",
            "/imprint", "/about/imprint", "/help", "/about/help", "/press", "/about/press", "/about", "/about/about",
            "/articlesOfAssociation", "/about/articlesOfAssociation",
            "/requestNewPassword", "/account/password/requestNewPassword");
        // Map.of gives no iteration order, so each assertion carries the old path as its message
        // to name the entry that failed.
        for (final Map.Entry<String, String> target : targets.entrySet()) {
            final HttpResponse<String> response = html(target.getKey());
            assertEquals(302, response.statusCode(), target.getKey());
            // A missing Location header becomes the empty string, which fails with that message
            // instead of throwing NoSuchElementException.
            assertEquals(target.getValue(), response.headers().firstValue("Location").orElse(""), target.getKey());
        }
    }

    @Test
    void outdatedBrowserPageShowsTheFavicon() throws Exception {
        final HttpResponse<String> response = html("/outdatedBrowser");

        assertEquals(200, response.statusCode());
        assertTrue(response.body().contains("href=\"" + _settings.getFavIconUrl() + "\""), response.body());
    }

    private HttpResponse<String> html(final String path) throws Exception {
        // The 302 is asserted as returned, so this send must hand back the redirect without
        // following it.
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(path))).header("Accept", "text/html"));
    }
}
