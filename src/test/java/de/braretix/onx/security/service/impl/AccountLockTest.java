/*
 * Drives the login endpoint over HTTP with a freshly created user. It checks the lock flag through
 * the account-lock service after the fifth and after the sixth failed attempt. It then confirms
 * that the lock applies to one account only, by logging in a second user of the same tenant.
 */
package de.braretix.onx.security.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.security.trusteddevice.business.AccountLockService;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The database login counts wrong passwords and locks the account after more than five
 * within the observation window; the locked account is refused even with the right password.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AccountLockTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private AccountLockService _accountLock;

    @Test
    void sixthWrongPasswordLocksTheAccount() throws Exception {
        final TestUsers.TestUser user = _users.create();

        // Five failures are answered with 401 each, yet they still stay within the allowed count,
        // as the next assertion shows.
        for (int attempt = 1; attempt <= 5; attempt++) {
            assertEquals(401, wrongLogin(user));
        }
        assertFalse(_accountLock.isAccountLocked(user.profileId()));

        // The sixth failure is the first one beyond five and is the one that sets the lock.
        assertEquals(401, wrongLogin(user));
        assertTrue(_accountLock.isAccountLocked(user.profileId()));

        // The correct password is now refused as well, and the response body must name the block.
        final HttpResponse<String> locked = login(user.email(), user.password());
        assertEquals(401, locked.statusCode(), locked.body());
        assertTrue(locked.body().contains("blocked"), locked.body());
        // A second user of the same tenant still gets 200, so the lock is bound to the one account
        // and not to the tenant.
        final TestUsers.TestUser other = _users.createIn(user.tenantId());
        assertEquals(200, login(other.email(), other.password()).statusCode());
    }

    private int wrongLogin(final TestUsers.TestUser user) throws Exception {
        // The literal password wrong never matches the created user's password, so each call
        // counts as one failed attempt.
        return login(user.email(), "wrong").statusCode();
    }

    private HttpResponse<String> login(final String username, final String password) throws Exception {
        return _users.postJson("/internal/auth/login", "{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}");
    }
}
