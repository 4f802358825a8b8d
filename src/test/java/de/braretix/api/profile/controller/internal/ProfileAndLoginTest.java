/*
 * Integration tests of the internal endpoints. One test logs in with a created profile's email and
 * password, then with a wrong password. The other tries to create a second profile under an email
 * that is already taken.
 */
package de.braretix.api.profile.controller.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The internal profile endpoint creates a profile for another service; the internal login checks its
 * credentials for the auth service.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ProfileAndLoginTest {

    @Autowired
    private TestUsers _users;

    @Test
    void createdProfileLogsInWithItsPasswordOnly() throws Exception {
        final TestUsers.TestUser user = _users.create();

        // Username is the profile's email, password the one TestUsers created it with.
        final HttpResponse<String> login = _users.postJson("/internal/auth/login",
            "{\"username\":\"" + user.email() + "\",\"password\":\"" + user.password() + "\"}");
        assertEquals(200, login.statusCode());
        // The login answer must name the profile the credentials belong to, compared as the quoted
        // profile id inside the JSON.
        assertTrue(login.body().contains("\"profileId\":\"" + user.profileId() + "\""), login.body());

        final HttpResponse<String> wrong = _users.postJson("/internal/auth/login",
            "{\"username\":\"" + user.email() + "\",\"password\":\"wrong\"}");
        // Same email with the password "wrong" must give exactly 401.
        assertEquals(401, wrong.statusCode());
    }

    @Test
    void secondProfileWithTheSameEmailIsRefused() throws Exception {
        final TestUsers.TestUser user = _users.create();

        // Everything but the email differs from the existing profile, and the tenant is the
        // existing profile's tenant.
        final HttpResponse<String> again = _users.postJson("/rest/internal/profile/createprofile",
            "{\"firstName\":\"Other\",\"lastName\":\"User\",\"email\":\"" + user.email() + "\",\"tenantId\":\""
                + user.tenantId() + "\",\"password\":\"Secret-42\",\"termsAccepted\":true}");
        // Any status of 400 or above counts as the refusal; the message carries status and body.
        assertTrue(again.statusCode() >= 400, again.statusCode() + " " + again.body());
    }
}
