package com.ellebex.toro.admin.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * WINGS-01 (settings editor at /config): the editor is made for a user allowed to administer the
 * system only; a visitor without login gets no editor page but the way to the start page.
 * WINGS-02 to WINGS-04 (settings tree and value editors) are not tested: the default authorization
 * config grants the administration right to nobody.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AdminServletTest {

    @Autowired
    private TestUsers _users;

    @Test
    void visitorWithoutLoginGetsNoSettingsEditor() throws Exception {
        final HttpResponse<String> page = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/config/"))).GET());

        assertEquals(302, page.statusCode(), page.body());
        assertEquals("/toro/", page.headers().firstValue("Location").orElse(null));
        assertFalse(page.body().contains("<form"), page.body());
    }
}
