/*
 * Tests two upgrade endpoints over HTTP with a created user. The translations script must be
 * JavaScript with German and English entries. The manifest must name the app files, and for the
 * translations script and analytics.js give a version that is the lowercase hex SHA-256 of each
 * body, fetched separately here, plus a load order. Mobile tracking is switched on only around the
 * manifest request and set back to false in finally, even if the request throws.
 */
package de.braretix.connect.api.upgrade.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.hash.Hashing;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * The wrapper app's translations, and its manifest (read from the Holmes stand-in, with
 * the app files under their base path, the translations at the program's URL and, with mobile
 * tracking on, Holmes' analytics.js with the hash of its content).
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class UpgradeControllerTest {

    // Creates the user, builds the server's URLs and sends the requests.
    @Autowired
    private TestUsers _users;

    // Shared settings: the tracking flag changed here affects every request the server handles
    // meanwhile.
    @Autowired
    private Settings _settings;

    // Base URL from which analytics.js is fetched directly.
    @Value("${holmes.url}")
    private String _holmesUrl;

    @Test
    void servesTheWrapperTranslationsAsScript() throws Exception {
        final TestUsers.TestUser user = _users.create();

        final HttpResponse<String> response = _users.send(HttpRequest.newBuilder(
            URI.create(_users.url("/api/v1/upgrade/wrapperAppI18n.js"))).header("Authorization", user.authorization()));

        assertEquals(200, response.statusCode());
        // orElse("") turns a missing header into a failed assertion instead of an exception.
        assertTrue(response.headers().firstValue("Content-Type").orElse("").startsWith("application/javascript"));
        assertTrue(response.body().startsWith("var wrapperAppI18n = {"), response.body());
        assertTrue(response.body().contains("\"de\":") && response.body().contains("\"en\":"), response.body());
    }

    @Test
    void manifestNamesTheAppFilesTheTranslationsAndHolmes() throws Exception {
        final TestUsers.TestUser user = _users.create();
        // Fetched without authorization, so its exact body can be hashed and compared with the
        // manifest's version.
        final String analytics = _users.send(HttpRequest.newBuilder(URI.create(_holmesUrl + "/analytics.js"))).body();
        _settings.getMobileTrackingEnabledProperty().setValue(true);
        final HttpResponse<String> response;
        try {
            response = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/api/v1/upgrade/manifest")))
                .header("Authorization", user.authorization()));
        } finally {
            _settings.getMobileTrackingEnabledProperty().setValue(false);
        }

        assertEquals(200, response.statusCode(), response.body());
        final JsonNode manifest = JsonMapper.builder().build().readTree(response.body());
        final JsonNode files = manifest.get("files");
        // This key is relative, while the other two are absolute paths.
        assertTrue(files.has("app-files/index.html"), response.body());
        // The key carries the /toro prefix of the program's URL.
        final JsonNode i18n = files.get("/toro/api/v1/upgrade/wrapperAppI18n.js");
        // The script is fetched again; its body hashed with SHA-256, as lowercase hex, must equal
        // the version, so any change to the script changes the version.
        assertEquals(Hashing.sha256().hashString(_users.send(HttpRequest.newBuilder(URI.create(
            _users.url("/api/v1/upgrade/wrapperAppI18n.js"))).header("Authorization", user.authorization())).body(),
            StandardCharsets.UTF_8).toString(), i18n.get("version").asString());
        assertEquals(Hashing.sha256().hashString(analytics, StandardCharsets.UTF_8).toString(),
            files.get("/holmes/analytics.js").get("version").asString());
        // The order is compared as compact JSON text: translations first, then analytics.js.
        assertEquals("[\"/toro/api/v1/upgrade/wrapperAppI18n.js\",\"/holmes/analytics.js\"]", manifest.get("load").toString());
    }
}
