/*
 * Tests the tenant and licence context endpoints over HTTP. A user reads his tenant id, switches
 * to his own tenant and receives a just-id cookie, then tries another user's tenant and gets
 * neither a 200 nor that cookie. The licence check answers 200 while reporting a problem. send
 * issues every request without a body.
 */
package de.braretix.context.api.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The current tenant, and the switch to it re-issuing the login cookie; a tenant the user
 * may not read is refused without a cookie. Without a licence the check reports that none
 * could be loaded or verified.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TenantAndLicenseControllerTest {

    // Creates the users, builds the server's URLs and sends the requests.
    @Autowired
    private TestUsers _users;

    @Test
    void currentTenantAndTheSwitch() throws Exception {
        final TestUsers.TestUser user = _users.create();
        // Created with create() rather than createIn(user.tenantId()); its tenant is the one the
        // refused switch asks for.
        final TestUsers.TestUser stranger = _users.create();
        // The tenant id comes back as a JSON string, hence the added quotes.
        assertEquals("\"" + user.tenantId() + "\"", send(user, "GET", "/context/api/v1/tenant").body());

        final HttpResponse<String> switched = send(user, "PUT", "/context/api/v1/tenant/change?tenantId=" + user.tenantId());
        assertEquals(200, switched.statusCode(), switched.body());
        // orElse("") makes a missing cookie fail the assertion; all headers are printed on
        // failure.
        assertTrue(switched.headers().firstValue("Set-Cookie").orElse("").startsWith("just-id=ey"), switched.headers().toString());

        final HttpResponse<String> refused = send(user, "PUT", "/context/api/v1/tenant/change?tenantId=" + stranger.tenantId());
        // Only rules out success; any error status passes.
        assertNotEquals(200, refused.statusCode());
        // Checks every Set-Cookie header; a response with none passes.
        assertTrue(refused.headers().allValues("Set-Cookie").stream().noneMatch(cookie -> cookie.startsWith("just-id=")));
    }

    @Test
    void licenceCheckWithoutLicence() throws Exception {
        final HttpResponse<String> check = send(_users.create(), "GET", "/context/api/v1/license/check");
        assertEquals(200, check.statusCode(), check.body());
        // The whole body is compared: one problem, COULD_NOT_LOAD_OR_VERIFY, and domains null.
        assertEquals("{\"problems\":[\"COULD_NOT_LOAD_OR_VERIFY\"],\"domains\":null}", check.body());
    }

    // The method is set explicitly, so the PUT switch also goes without a body.
    private HttpResponse<String> send(final TestUsers.TestUser user, final String method, final String path) throws Exception {
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(path))).header("Authorization", user.authorization())
            .method(method, HttpRequest.BodyPublishers.noBody()));
    }
}
