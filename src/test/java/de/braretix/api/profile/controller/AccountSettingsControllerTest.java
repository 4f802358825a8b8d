/*
 * Changes a user's e-mail address and waits for the confirmation mail at the new address. The
 * token is taken from the link in that mail and opened once, which must redirect to the verified
 * page. Logging in with the new address must then succeed. Reopening the same token, or opening a
 * random one, must redirect to the failure page.
 */
package de.braretix.api.profile.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.GreenMailInbox;
import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.server.model.LoginPage;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * A user who changes the e-mail address gets the confirmation mail at the new address
 * (read from GreenMail); its link makes the new address the person's, once.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AccountSettingsControllerTest {

    @Autowired
    private TestUsers _users;

    @Test
    void newAddressIsConfirmedByTheMailedLink() throws Exception {
        final TestUsers.TestUser user = _users.create();
        // A random local part keeps this run's mail apart from others in the shared inbox.
        final String newAddress = UUID.randomUUID() + "@example.org";
        // The change is requested with the user's current password in the body.
        final HttpResponse<String> response = _users.send(HttpRequest.newBuilder(URI.create(_users.url(
                "/profile/account/api/v1/" + user.profileId() + "/settings/email")))
            .header("Authorization", user.authorization()).header("Content-Type", "application/json")
            .PUT(HttpRequest.BodyPublishers.ofString("{\"newEmailAddress\":\"" + newAddress + "\",\"password\":\"" + user.password() + "\"}")));
        assertEquals(200, response.statusCode(), response.body());

        // GreenMailInbox.await is given the new address, and the first mail it returns is checked.
        final GreenMailInbox.Mail mail = GreenMailInbox.await(newAddress).get(0);
        assertTrue(mail.text().contains(newAddress), mail.text());
        // The regex captures the token, everything after /toro/newMail/ up to the next whitespace.
        final Matcher link = Pattern.compile("http://\\S+/toro/newMail/(\\S+)").matcher(mail.text());
        assertTrue(link.find(), mail.text());
        // Opening the token must redirect to NEW_MAIL_VERIFIED.
        assertEquals(LoginPage.NEW_MAIL_VERIFIED.getUrl(), open("/newMail/" + link.group(1)));
        // Logging in with the new address and the old password shows that the address really
        // became the person's.
        final HttpResponse<String> login = _users.postJson("/internal/auth/login",
            "{\"username\":\"" + newAddress + "\",\"password\":\"" + user.password() + "\"}");
        assertEquals(200, login.statusCode(), login.body());
        assertTrue(login.body().contains("\"email\":\"" + newAddress + "\""), login.body());

        // A token works only once: a second use redirects to NEW_MAIL_FAILED, as a random token
        // does.
        assertEquals(LoginPage.NEW_MAIL_FAILED.getUrl(), open("/newMail/" + link.group(1)));
        assertEquals(LoginPage.NEW_MAIL_FAILED.getUrl(), open("/newMail/" + UUID.randomUUID()));
    }

    /** The page the link's answer redirects to. */
    private String open(final String path) throws Exception {
        // A response without a Location header yields an empty string, so the caller's equality
        // check fails instead of throwing.
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(path))).header("Accept", "text/html"))
            .headers().firstValue("Location").orElse("");
    }
}
