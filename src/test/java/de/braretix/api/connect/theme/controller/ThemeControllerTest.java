/*
 * Compares the global theme endpoints with the theme service's default theme. Attribute types must
 * match one for one, and colour or null values must match exactly. The ada endpoint's global and
 * factory-default themes must each carry that many attributes. A plain user's update must be
 * refused with 403 and leave the stored attributes unchanged.
 */
package de.braretix.api.connect.theme.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.design.business.ThemeService;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * The global theme for the apps and the admin app; only who may modify the default design
 * may change it.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ThemeControllerTest {

    // A single mapper is shared by both tests and used only for reading trees.
    private static final JsonMapper JSON = JsonMapper.builder().build();

    @Autowired
    private TestUsers _users;

    @Autowired
    private ThemeService _themeService;

    @Test
    void globalThemeCarriesTheDefaultThemesAttributes() throws Exception {
        final TestUsers.TestUser user = _users.create();
        final Map<String, String> expected = new HashMap<>();
        // Expected values are keyed by the attribute type's enum name, the form the endpoint uses
        // in attributeType.
        for (final ThemeAttribute attribute : _themeService.getDefaultTheme().getThemeAttributes()) {
            expected.put(attribute.getAttributeType().name(), attribute.getValue());
        }

        final HttpResponse<String> global = get(user, "/api/v1/theme/global");
        assertEquals(200, global.statusCode());
        final Map<String, String> actual = new HashMap<>();
        // A JSON null value is kept as Java null, so it compares equal with a null stored value.
        for (final JsonNode attribute : JSON.readTree(global.body()).get("attributes")) {
            actual.put(attribute.get("attributeType").asString(), attribute.get("value").isNull() ? null
                : attribute.get("value").asString());
        }
        // The key sets must match exactly, so a missing or extra attribute type fails before any
        // value is compared.
        assertEquals(expected.keySet(), actual.keySet());
        // colours go out as stored; images as storage server URLs
        expected.forEach((type, value) -> {
            // Only null values and values starting with "#" are compared. For example "#224466"
            // must come back unchanged, while other values are not checked.
            if (value == null || value.startsWith("#")) {
                assertEquals(value, actual.get(type), type);
            }
        });

        final JsonNode ada = JSON.readTree(get(user, "/api/v1/theme/ada").body());
        // The ada answer must mark its global theme as the default one.
        assertEquals(true, ada.get("global").get("defaultTheme").asBoolean());
        assertEquals(expected.size(), ada.get("global").get("themeAttributes").size());
        // The factory default must carry as many attributes as the default theme.
        assertEquals(expected.size(), ada.get("factoryDefault").get("themeAttributes").size());
    }

    @Test
    void aPlainUserCannotChangeTheGlobalTheme() throws Exception {
        final TestUsers.TestUser user = _users.create();
        // The stored theme is captured first, so the refused update can be shown to have changed
        // nothing.
        final Theme before = _themeService.getDefaultTheme();

        final HttpResponse<String> response = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/api/v1/theme/updateGlobal")))
            .header("Authorization", user.authorization()).header("Content-Type", "application/json")
            .PUT(HttpRequest.BodyPublishers.ofString("{\"HORIZONTAL_NAVIGATION_BACKGROUND_COLOR\":\"#123456\"}")));

        assertEquals(403, response.statusCode());
        // The stored attributes must equal the snapshot, so the 403 must also leave the theme
        // untouched.
        assertEquals(before.getThemeAttributes(), _themeService.getDefaultTheme().getThemeAttributes());
    }

    private HttpResponse<String> get(final TestUsers.TestUser user, final String path) throws Exception {
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(path))).header("Authorization", user.authorization()));
    }
}
