/*
 * Exercises the account activation page and the activation request page over HTTP with an HTML
 * Accept header, and checks the redirect each one returns. One test deactivates a fresh person,
 * issues an activation code and follows it twice. The first use redirects to the success or
 * blocked page, depending on a setting, and activates the person; the second use redirects to the
 * failure page. Other tests send a random token, and request activation with only a tenant header.
 */
package de.braretix.onx.authorization.presentation.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellebex.toro.account.business.VerificationCodeService;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PersonReadWriteDataService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.server.model.LoginPage;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The activation pages answer with the login app's page for the outcome.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ActivationControllerTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private PersonReadWriteDataService _personReadWriteDataService;

    @Autowired
    private PersonService _personService;

    @Autowired
    private VerificationCodeService _verificationCodeService;

    @Autowired
    private Settings _settings;

    @Test
    void activationLinkActivatesTheAccountOnce() throws Exception {
        final PersonId personId = _users.create().profileId().asPersonId();
        // The person is marked as not activated first, so the code has an account to activate and
        // isActive afterwards reflects this request.
        _personReadWriteDataService.updatePersonActivated(personId, false);
        final String code = _verificationCodeService.generateUserActivationCodeForId(personId);

        final HttpResponse<String> response = html(HttpRequest.newBuilder(URI.create(_users.url("/activateAccount/" + code))));

        assertEquals(302, response.statusCode());
        // With blocking after registration enabled the expected page is
        // ACCOUNT_ACTIVATION_BLOCKED, otherwise ACCOUNT_ACTIVATION_SUCCEED; a missing Location
        // header turns into an empty string, which matches neither.
        assertEquals(_settings.isBlockUserAfterRegistrationEnabled() ? LoginPage.ACCOUNT_ACTIVATION_BLOCKED.getUrl()
            : LoginPage.ACCOUNT_ACTIVATION_SUCCEED.getUrl(), response.headers().firstValue("Location").orElse(""));
        // The person is checked as active under either expected page.
        assertTrue(_personService.getPersonById(personId).isActive());

        final HttpResponse<String> again = html(HttpRequest.newBuilder(URI.create(_users.url("/activateAccount/" + code))));
        // Following the same code a second time lands on the failure page, so a code activates
        // only once.
        assertEquals(LoginPage.ACCOUNT_ACTIVATION_FAILURE.getUrl(), again.headers().firstValue("Location").orElse(""));
    }

    @Test
    void unknownActivationTokenLeadsToTheFailurePage() throws Exception {
        // A random UUID is a token that was never issued.
        final HttpResponse<String> response = html(HttpRequest.newBuilder(
            URI.create(_users.url("/activateAccount/" + UUID.randomUUID()))));

        assertEquals(302, response.statusCode());
        assertEquals(LoginPage.ACCOUNT_ACTIVATION_FAILURE.getUrl(), response.headers().firstValue("Location").orElse(""));
    }

    @Test
    void requestActivationWithoutOptInLeadsToTheClient() throws Exception {
        final TestUsers.TestUser user = _users.create();

        // Only the tenant header identifies the caller; no Authorization header is sent.
        final HttpResponse<String> response = html(HttpRequest.newBuilder(URI.create(_users.url("/requestActivation")))
            .header("X-just-tenantId", user.tenantId().getId().toString()));

        // A 307 keeps the request method, and the Location points to the client resource path.
        assertEquals(307, response.statusCode(), response.body());
        assertEquals("/toro/resource/html", response.headers().firstValue("Location").orElse(""));
    }

    // Every request here asks for text/html; _users.send performs the request on the built
    // request.
    private HttpResponse<String> html(final HttpRequest.Builder request) throws Exception {
        return _users.send(request.header("Accept", "text/html"));
    }
}
