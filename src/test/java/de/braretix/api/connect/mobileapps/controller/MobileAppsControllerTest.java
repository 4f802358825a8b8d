/*
 * Creates a user and fetches the mobile info and terms endpoints with that user's Authorization
 * header. The info JSON must name the user's profile id and e-mail. The terms HTML must hold the
 * legal agreement header and text taken from the i18n proxy.
 */
package de.braretix.api.connect.mobileapps.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.i18n.BasicConstants;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The mobile app's start information names the logged-in user, and the terms page shows
 * the legal agreement in the user's language.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MobileAppsControllerTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private I18nService _i18nService;

    @Test
    void infoAndTermsOfTheLoggedInUser() throws Exception {
        final TestUsers.TestUser user = _users.create();
        // The info response must be 200 and carry the user's exact profile id and e-mail as JSON
        // fields.
        final HttpResponse<String> info = get("/api/v1/mobileapps/info", user);
        assertEquals(200, info.statusCode(), info.body());
        assertTrue(info.body().contains("\"profileId\":\"" + user.profileId() + "\""), info.body());
        assertTrue(info.body().contains("\"email\":\"" + user.email() + "\""), info.body());

        final HttpResponse<String> terms = get("/api/v1/mobileapps/terms", user);
        // The expected texts come from the "de" proxy, so the assertions hold only if the terms
        // page is rendered with the German texts.
        final BasicConstants i18n = _i18nService.createProxy(BasicConstants.class, "de");
        assertEquals(200, terms.statusCode(), terms.body());
        // The header is matched together with its h1 tags, so the same text elsewhere on the page
        // would not pass.
        assertTrue(terms.body().contains("<h1>" + i18n.legalAgreementHeader() + "</h1>"), terms.body());
        assertTrue(terms.body().contains(i18n.legalAgreementText()), terms.body());
    }

    private HttpResponse<String> get(final String path, final TestUsers.TestUser user) throws Exception {
        // Every request carries the user's Authorization header. The body is returned as text for
        // the contains checks.
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(path))).header("Authorization", user.authorization()));
    }
}
