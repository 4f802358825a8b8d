package de.braretix.connect.api.upgrade.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
 * CTX-10, the wrapper app's translations (the manifest itself needs the manifest file host, which
 * does not run here).
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class UpgradeControllerTest {

    @Autowired
    private TestUsers _users;

    @Test
    void servesTheWrapperTranslationsAsScript() throws Exception {
        final TestUsers.TestUser user = _users.create();

        final HttpResponse<String> response = _users.send(HttpRequest.newBuilder(
            URI.create(_users.url("/api/v1/upgrade/wrapperAppI18n.js"))).header("Authorization", user.authorization()));

        assertEquals(200, response.statusCode());
        assertTrue(response.headers().firstValue("Content-Type").orElse("").startsWith("application/javascript"));
        assertTrue(response.body().startsWith("var wrapperAppI18n = {"), response.body());
        assertTrue(response.body().contains("\"de\":") && response.body().contains("\"en\":"), response.body());
    }
}
