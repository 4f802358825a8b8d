/*
 * Requests the login success page, the external login error page, the login configuration and the
 * legal agreement over HTTP, and compares the bodies with the application's own settings and
 * English texts. Expected strings come from Settings and from I18nService proxies of
 * LoginConstants and BasicConstants for "en", so the assertions follow the configured texts. Only
 * the success page request carries a user's Authorization header.
 */
package de.braretix.onx.authorization.presentation.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.i18n.LoginConstants;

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
 * AUTH: the page a logged-in user lands on after the login, and the page of a failed external login
 * with its reason, the unknown directory id and the way back to the internal login. The
 * configuration and legal agreement the login page loads before anyone is logged in.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class LoginControllerTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private Settings _settings;

    @Autowired
    private I18nService _i18nService;

    @Test
    void loginSuccessPageGreetsTheLoggedInUser() throws Exception {
        final TestUsers.TestUser user = _users.create();
        // A fresh user's Authorization header makes this a logged-in request, and the page is
        // checked for its fixed heading.
        final HttpResponse<String> response = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/login/success")))
            .header("Accept", "text/html").header("Authorization", user.authorization()));

        assertEquals(200, response.statusCode(), response.body());
        assertTrue(response.body().contains("<h1>You are logged in</h1>"), response.body());
    }

    @Test
    void externalLoginErrorPageNamesTheUnknownUser() throws Exception {
        // type=unfe goes with the unknown-user title asserted below, and the objectGUID value must
        // appear in the page.
        final HttpResponse<String> response = _users.send(HttpRequest.newBuilder(
            URI.create(_users.url("/external/login/error?type=unfe&objectGUID=guid-4711"))).header("Accept", "text/html"));

        // The texts come from the English message proxy, so changing a message changes the
        // expectation with it.
        final LoginConstants messages = _i18nService.createProxy(LoginConstants.class, "en");
        assertEquals(200, response.statusCode(), response.body());
        assertTrue(response.body().contains("<h1>" + messages.unknownUserTitle() + "</h1>"), response.body());
        assertTrue(response.body().contains("guid-4711"), response.body());
        // The link text ends with a closing anchor tag, so it must be the text of a link back to
        // the internal login.
        assertTrue(response.body().contains(">" + messages.toInternalLoginAfterFailedExternalLogin() + "</a>"), response.body());
        // The page must link the favicon URL from the current settings.
        assertTrue(response.body().contains("href=\"" + _settings.getFavIconUrl() + "\""), response.body());
    }

    @Test
    void loginPageConfigurationAndLegalAgreement() throws Exception {
        // The tenant header is sent empty; the body must carry passwordResetEnabled equal to the
        // current setting and an entry keyed "terms".
        final HttpResponse<String> config = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/login/config")))
            .header("X-just-tenantId", ""));
        assertEquals(200, config.statusCode(), config.body());
        assertTrue(config.body().contains("\"passwordResetEnabled\":" + _settings.isPasswordResetEnabled()), config.body());
        assertTrue(config.body().contains("\"key\":\"terms\""), config.body());

        final HttpResponse<String> legal = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/login/legalAgreement")))
            .header("Accept-Language", "en"));
        final BasicConstants messages = _i18nService.createProxy(BasicConstants.class, "en");
        // The whole body must equal a JSON object with exactly title and then text, taken from the
        // English BasicConstants.
        assertEquals("{\"title\":\"" + messages.legalAgreementHeader() + "\",\"text\":\"" + messages.legalAgreementText() + "\"}",
            legal.body());
    }
}
