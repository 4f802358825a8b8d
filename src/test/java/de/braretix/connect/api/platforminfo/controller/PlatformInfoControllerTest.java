/*
 * Sends one anonymous request to the info endpoint and compares its fields with the server's URL
 * helper, two fixed values and the installation's settings bean, so the test passes whatever those
 * settings are.
 */
package de.braretix.connect.api.platforminfo.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.common.business.ServerUrlUtil;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * Platform info: public facts about the installation for clients that are not logged in yet.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PlatformInfoControllerTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private ServerUrlUtil _serverUrlUtil;

    @Autowired
    private Settings _settings;

    @Test
    void tellsAnAnonymousClientAboutTheInstallation() throws Exception {
        // The request carries no Authorization header, yet must be answered with 200.
        final HttpResponse<String> response = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/api/v1/info"))));

        assertEquals(200, response.statusCode());
        final JsonNode info = JsonMapper.builder().build().readTree(response.body());
        // The base URL must equal the system domain prefix the server computes itself.
        assertEquals(_serverUrlUtil.getSystemDomainPrefix(), info.get("baseUrl").asString());
        // This value and registrationPossible below are fixed expectations, not read from
        // settings.
        assertEquals("1.0.0", info.get("minimumRequiredCordovaWrapperVersion").asString());
        assertEquals(false, info.get("registrationPossible").asBoolean());
        // Password reset and opt-in activation follow the settings bean, so either setting passes.
        assertEquals(_settings.isPasswordResetEnabled(), info.get("requestNewPasswordPossible").asBoolean());
        assertEquals(_settings.isActivationViaOptInEnabled(), info.get("accountActivationPossible").asBoolean());
    }
}
