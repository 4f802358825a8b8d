/*
 * Drives the settings editor with a real HTTP client against the application on a random port, and
 * checks the HTML it gets back. Each Editor has its own cookie store and so its own browser
 * session. Every action is a form POST followed by a fresh GET, and the GET's page is what the
 * next find reads. Saving is checked through the Settings bean and the base_property table. The
 * administrator is created on first use and then shared by every test.
 */
package com.ellebex.toro.admin.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellebex.superoperty.SuperopertyContainer;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.TestUsers;
import de.braretix.TestUsers.TestUser;
import de.braretix.ToroApplication;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The settings editor at /config: its servlet and its own session, opened to a system
 * administrator's login, the tree of settings, a value editor that stores what the program
 * then reads. The domain overrides are not tested: the program defines every setting as final,
 * for no domain.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AdminServletTest {

    // Full path of the setting: shown in the editor's heading, and the property_name of its
    // database row.
    private static final String POLL_RATIO = "Settings/Workstream/Workstream read poll ratio";

    @Autowired
    private TestUsers _users;

    @Autowired
    private Settings _settings;

    @Autowired
    private SuperopertyContainer _settingsSuperopertyContainer;

    private JdbcTemplate _jdbc;

    // Setter injection builds the JdbcTemplate as soon as Spring hands over the DataSource.
    @Autowired
    void setDataSource(final DataSource dataSource) {
        _jdbc = new JdbcTemplate(dataSource);
    }

    // Static, so it outlives the test instance JUnit makes for each test method; admin() fills it
    // on first use.
    private static TestUser _admin;

    @Test
    void theEditorOpensInASessionOfItsOwn() throws Exception {
        // Sent without an Editor's client, so that the Set-Cookie header of the very first answer
        // can be checked.
        final HttpResponse<String> page = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/config/"))).GET());
        assertEquals(200, page.statusCode(), page.body());
        // The session cookie must be limited to the editor's path under the /toro context.
        assertTrue(page.headers().firstValue("Set-Cookie").orElse("").matches("JUST_ADMIN_SESSION=.*; Path=/toro/config.*"));

        final Editor first = new Editor();
        first.click("alle ausklappen");
        assertTrue(first._page.contains("Workstream read poll ratio"));
        // A second Editor has its own cookie manager and so its own session, where the tree is
        // still collapsed: expanding it is session state.
        assertFalse(new Editor()._page.contains("Workstream read poll ratio"));
    }

    @Test
    void theSettingsOpenOnlyToASystemAdministrator() throws Exception {
        // Passing null skips the login, so the editor stays on the login page.
        final Editor visitor = new Editor(null);
        assertFalse(visitor._page.contains("Konfigurationseinstellungen"), visitor._page);

        final TestUser user = _users.create();
        visitor.login(user.email(), user.password());
        // A user who is not a system administrator is refused and still sees no settings; the same
        // session then succeeds with the administrator's login.
        assertTrue(visitor._page.contains("Anmeldung fehlgeschlagen"), visitor._page);
        assertFalse(visitor._page.contains("Konfigurationseinstellungen"), visitor._page);

        visitor.login(admin().email(), admin().password());
        assertTrue(visitor._page.contains("Konfigurationseinstellungen"), visitor._page);
    }

    @Test
    void theTreeShowsEachSettingWithItsValueAndDescription() throws Exception {
        final Editor editor = new Editor();
        editor.click("alle ausklappen");
        // The tree label shows, in square brackets, the value the Settings bean reads right now.
        assertTrue(editor._page.contains("Workstream read poll ratio [ " + _settings.getWorkstreamReadPollRatio() + " ]"));

        editor.click("Workstream read poll ratio");
        assertTrue(editor._page.contains("<h2><span>" + POLL_RATIO + "</span></h2>"), editor._page);
        assertTrue(editor._page.contains("how many poll events are needed"), editor._page);
    }

    @Test
    void aSavedValueIsStoredAndReadByTheProgram() throws Exception {
        final int before = _settings.getWorkstreamReadPollRatio();
        final Editor editor = new Editor();
        editor.click("alle ausklappen");
        editor.click("Workstream read poll ratio");
        try {
            editor.save("many");
            // &#39; is the HTML-escaped quote around the rejected input; after the rejection the
            // program must still read the old value.
            assertTrue(editor._page.contains("&#39;many&#39; ist keine Zahl"), editor._page);
            assertEquals(before, _settings.getWorkstreamReadPollRatio());

            // before + 4 always differs from the current value, so the assertions pass only if the
            // save took effect: 10 becomes 14.
            editor.save(String.valueOf(before + 4));
            assertEquals(before + 4, _settings.getWorkstreamReadPollRatio());
            // The saved value must appear as default_value in the row named by POLL_RATIO.
            assertEquals(String.valueOf(before + 4), _jdbc.queryForObject(
                "SELECT default_value FROM base_property WHERE property_name = ?", String.class, POLL_RATIO));
        } finally {
            // Writes the old value back through the container even when an assertion failed, so
            // later tests start from the original setting.
            _settingsSuperopertyContainer.getBaseProperty(_settingsSuperopertyContainer.getMetaProperty(POLL_RATIO))
                .setStringValue(String.valueOf(before));
        }
    }

    private TestUser admin() throws Exception {
        if (_admin == null) {
            _admin = _users.createAdmin();
        }
        return _admin;
    }

    /** A browser session of the editor: its cookie, its last page, and its buttons and fields. */
    private final class Editor {
        private final HttpClient _client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        private String _page;

        /** Logged in as the system administrator. */
        Editor() throws Exception {
            this(admin());
        }

        Editor(final TestUser user) throws Exception {
            // Loads the first page before any login, because login reads the field names, the
            // button value and the form revision from it.
            _page = get();
            if (user != null) {
                login(user.email(), user.password());
            }
        }

        /** Types the login into the two fields and presses the login button. */
        void login(final String email, final String password) throws Exception {
            // The field names come from the page, not from constants: the first text or password
            // input takes the email, the next one the password.
            final Matcher fields = Pattern.compile("<input type=\"(?:text|password)\" name=\"([^\"]+)\"").matcher(_page);
            assertTrue(fields.find(), _page);
            final String emailField = fields.group(1);
            assertTrue(fields.find(), _page);
            // _event carries the value of the button labelled Anmelden; that is how the server
            // learns which button was pressed.
            post("_event=" + find("value=\"([^\"]+)\">Anmelden") + "&" + emailField + "=" + URLEncoder.encode(email, StandardCharsets.UTF_8)
                + "&" + fields.group(1) + "=" + URLEncoder.encode(password, StandardCharsets.UTF_8));
        }

        void click(final String label) throws Exception {
            // Finds the button whose value attribute comes before the label, allowing tags and
            // whitespace in between.
            post("_event=" + find("value=\"([^\"]+)\">(?:<[^>]+>)*\\s*" + Pattern.quote(label)));
        }

        /** Types the value into the editor's field and presses its save button. */
        void save(final String value) throws Exception {
            post("_event=" + find("value=\"([^\"]+)\">Sichern") + "&" + find("<input type=\"text\" name=\"([^\"]+)\"") + "="
                + URLEncoder.encode(value, StandardCharsets.UTF_8));
        }

        private String find(final String regex) {
            final Matcher m = Pattern.compile(regex).matcher(_page);
            // If nothing matches, the test fails with the pattern and the whole page, instead of a
            // bare exception later.
            assertTrue(m.find(), regex + " in " + _page);
            return m.group(1);
        }

        private void post(final String form) throws Exception {
            // Every POST sends back the _rev number of the page it was made from, read from the
            // page held in _page.
            final String revision = find("name=\"_rev\" value=\"(\\d+)\"");
            // The POST's own answer is thrown away; the GET that follows reads the page as it is
            // after the action.
            _client.send(HttpRequest.newBuilder(URI.create(_users.url("/config/"))).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form + "&_rev=" + revision)).build(), HttpResponse.BodyHandlers.discarding());
            _page = get();
        }

        private String get() throws Exception {
            return _client.send(HttpRequest.newBuilder(URI.create(_users.url("/config/"))).GET().build(), HttpResponse.BodyHandlers.ofString()).body();
        }
    }
}
