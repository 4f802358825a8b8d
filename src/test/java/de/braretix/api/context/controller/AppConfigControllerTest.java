package de.braretix.api.context.controller;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.app.AppConfigService;
import de.braretix.onx.app.model.AppConfigPositionsDto;
import de.braretix.onx.app.model.CoreAppConfigDto;
import de.braretix.permission.client.model.Role;

import java.net.URI;
import java.net.http.HttpRequest;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import tools.jackson.databind.json.JsonMapper;

/**
 * A core app configured for a tenant as its record on the app-config topic says, placed for
 * everybody and given its position, is among the available apps of a user of the tenant, not of another tenant. (The record is handed to the consumer's service:
 * the topic's one partition may be held by another running copy of the program.)
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AppConfigControllerTest {

    private static final JsonMapper JSON = JsonMapper.builder().build();

    @Autowired
    private TestUsers _users;

    @Autowired
    private AppConfigService _appConfigService;

    @Test
    void placedCoreAppIsAvailable() throws Exception {
        final TestUsers.TestUser user = _users.create();
        final String appId = "APP,CHAT_" + user.tenantId().getId();
        _appConfigService.saveAppConfig(JSON.readValue("{\"id\":\"" + appId + "\",\"tenantId\":\"" + user.tenantId()
                + "\",\"color\":\"#445566\",\"active\":true,\"icon\":{\"defaultUrl\":\"https://example.org/chat.png\"},\"type\":\"CHAT\","
                + "\"name\":\"Team chat\",\"nameDefault\":\"Chat\",\"placements\":[{\"appId\":\"" + appId + "\",\"userId\":\""
                + Role.ALL.asString() + "\",\"type\":\"MANDATORY\",\"tenantId\":\"" + user.tenantId()
                + "\"}]}", CoreAppConfigDto.class));
        _appConfigService.saveAppsPositions(JSON.readValue("{\"tenantId\":\"" + user.tenantId() + "\",\"positions\":[{\"appId\":\""
            + appId + "\",\"position\":1}]}", AppConfigPositionsDto.class));
        final String apps = availableApps(user);
        assertTrue(apps.contains("\"id\":\"" + appId + "\""), apps);
        assertTrue(apps.contains("\"name\":\"Team chat\""), apps);
        assertTrue(apps.contains("#445566"), apps);
        assertTrue(!availableApps(_users.create()).contains(appId));
    }

    private String availableApps(final TestUsers.TestUser user) throws Exception {
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url("/context/api/v1/appConfig/availableApps")))
            .header("Authorization", user.authorization())).body();
    }
}
