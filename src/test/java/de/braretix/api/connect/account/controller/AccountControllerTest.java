/*
 * Runs the whole application on a random port and drives its unauthenticated account endpoints
 * over HTTP through TestUsers. Each test then checks the effect through the person services or the
 * GreenMail inbox. Every test works on a user freshly made by TestUsers.create, so the only shared
 * state is the opt-in setting, which the activation test restores in a finally block. The
 * unsubscribe test builds its token itself in tokenFor, while the password and activation tests
 * take their codes from the links parsed out of the received mail text.
 */
package de.braretix.api.connect.account.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellebex.superoperty.Property;
import com.ellebex.superoperty.SuperopertyContainer;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.GreenMailInbox;
import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PersonReadWriteDataService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.secret.business.AESSecretKey;
import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.secret.business.SecretService;
import de.braretix.onx.util.server.AESRandomIvEncodeDecoder;
import de.braretix.onx.util.server.Base64Util;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The one-click unsubscribe link of a notification mail turns the person's e-mail
 * notifications off without a login; a token this server did not issue changes nothing. A forgotten
 * password is mailed as a link (read from GreenMail) whose code sets a new one; with
 * activation by opt-in, an inactive user asks for the activation mail and its link activates the account.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AccountControllerTest {

    // Creates users and sends requests to the running server; url turns a path into an absolute
    // address on the random port.
    @Autowired
    private TestUsers _users;

    // Only tokenFor uses it, to fetch the key that the server itself uses for unsubscribe tokens.
    @Autowired
    private SecretService _secretService;

    @Autowired
    private PersonReadWriteDataService _personData;

    @Autowired
    private PersonService _personService;

    @Autowired
    private Settings _settings;

    // The qualifier picks the settings container bean, so the opt-in flag changed here is the one
    // the server reads.
    @Autowired
    @Qualifier("settingsSuperopertyContainer")
    private SuperopertyContainer _settingsContainer;

    @Test
    void unsubscribeTokenTurnsNotificationMailsOff() throws Exception {
        final TestUsers.TestUser user = _users.create();
        final PersonId personId = user.profileId().asPersonId();
        // Notifications are switched on first, so the later false can only come from the endpoint.
        _personData.saveEmailNotificationSettings(new DBEmailNotificationSettings(personId, true));

        // The token that is not valid comes first, and the setting must still be on afterwards, so
        // any change seen next comes from the valid token alone; any status from 400 up counts as
        // refusal.
        assertTrue(unsubscribe("garbled" + personId).statusCode() >= 400);
        assertTrue(notificationsOn(personId));

        final HttpResponse<String> done = unsubscribe(tokenFor(personId));
        assertEquals(200, done.statusCode(), done.body());
        assertFalse(notificationsOn(personId));
    }

    @Test
    void forgottenPasswordMailCarriesTheCodeThatSetsANewPassword() throws Exception {
        final TestUsers.TestUser user = _users.create();
        assertEquals(200, post("/api/v1/account/unauthorized/" + user.email() + "/requestNewPassword", "").statusCode());

        // The first mail for the new address is taken as the reset mail.
        final GreenMailInbox.Mail mail = GreenMailInbox.await(user.email()).get(0);
        final Matcher link = Pattern.compile("http://\\S+/toro/newPassword/(\\S+)").matcher(mail.text());
        assertTrue(link.find(), mail.text());
        // The HTML part must contain the same full link as the text part.
        assertTrue(mail.html().contains(link.group()), mail.html());
        assertTrue(mail.text().contains(_settings.getDefaultSiteTitle()), mail.text());

        // The prefix makes the new password differ from the old one.
        final HttpResponse<String> set = post("/api/v1/account/unauthorized/" + link.group(1) + "/setNewPassword",
            "{\"password\":\"Renewed-" + user.password() + "\"}");
        // The body is a JSON string, so the quotes are part of the expected value.
        assertEquals("\"SUCCESS\"", set.body());
        // Using the same code a second time must fail, so a code sets a password only once.
        assertTrue(post("/api/v1/account/unauthorized/" + link.group(1) + "/setNewPassword",
            "{\"password\":\"Again-" + user.password() + "\"}").statusCode() >= 400);
    }

    @Test
    void activationMailLinkActivatesTheAccount() throws Exception {
        final TestUsers.TestUser user = _users.create();
        final PersonId personId = user.profileId().asPersonId();
        // Deactivated directly in the data layer so that requestActivation finds an inactive user.
        _personData.updatePersonActivated(personId, false);
        final Property optIn = _settingsContainer.getBaseProperty(
            _settingsContainer.getMetaProperty("Settings/Registration/activation via opt-in enabled"));
        // The old value is kept so the finally block can put it back for the other tests sharing
        // this application context.
        final String before = optIn.getStringValue();
        optIn.setStringValue("true");
        try {
            // Opt-in has to be on only while the request is handled; the mail is read after the
            // setting is restored.
            assertEquals(200, post("/api/v1/account/unauthorized/" + user.email() + "/requestActivation", "").statusCode());
        } finally {
            optIn.setStringValue(before);
        }

        final GreenMailInbox.Mail mail = GreenMailInbox.await(user.email()).get(0);
        // Group 1 keeps the path from /activateAccount/ on, so _users.url can point it at the test
        // server instead of the host written in the mail.
        final Matcher link = Pattern.compile("http://\\S+/toro(/activateAccount/\\S+)").matcher(mail.text());
        assertTrue(link.find(), mail.text());
        assertTrue(mail.html().contains(link.group()), mail.html());
        // A browser-style Accept header is sent and a 302 redirect is expected; the person must
        // then be active.
        assertEquals(302, _users.send(HttpRequest.newBuilder(URI.create(_users.url(link.group(1)))).header("Accept", "text/html")).statusCode());
        assertTrue(_personService.getPersonById(personId).isActive());
    }

    // Sends a JSON POST; an empty string gives an empty body.
    private HttpResponse<String> post(final String path, final String json) throws Exception {
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(path))).header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(json)));
    }

    /** As the notification mail writes it: the person id, AES-encrypted with the unsubscribe secret. */
    private String tokenFor(final PersonId personId) {
        final AESSecretKey secret = _secretService.getSecretKey(SecretKeyName.ONE_CLICK_UNSUBSCRIBE_MAIL_SECRET);
        // The person id is written as 8 big-endian bytes (ByteBuffer's default order), e.g. id 5
        // becomes seven zero bytes and then 05, which are then encrypted with a random IV and
        // Base64-encoded.
        return Base64Util.encode(new AESRandomIvEncodeDecoder(secret).encode(ByteBuffer.allocate(Long.BYTES).putLong(personId.getId()).array()));
    }

    private boolean notificationsOn(final PersonId personId) {
        // Asks for a one-person set and reads that person's entry from the map, keyed by person
        // id.
        return _personData.getEmailNotificationSettingsByPersonIds(Set.of(personId)).get(personId).isEmailNotificationsActivated();
    }

    private HttpResponse<String> unsubscribe(final String token) throws Exception {
        // The token is URL-encoded so it reaches the server as one path segment whatever
        // characters the encoding produced.
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url("/api/v1/account/unauthorized/oneclickunsubscribe/"
            + URLEncoder.encode(token, StandardCharsets.UTF_8)))).POST(HttpRequest.BodyPublishers.noBody()));
    }
}
