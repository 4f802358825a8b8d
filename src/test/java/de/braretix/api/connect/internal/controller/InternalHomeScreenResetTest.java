/*
 * Gives two fresh users the same one-app home screen, each in its own tenant, then calls the
 * internal reset with the first user's tenant id. Only that user's layout must be emptied. The
 * call carries no Authorization header, as another service would make it.
 */
package de.braretix.api.connect.internal.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableList;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.app.model.AppId;
import de.braretix.onx.person.business.PersonSettingService;

import java.net.URI;
import java.net.http.HttpRequest;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The home screen reset, internal part: another service resets the home screens of all persons of one tenant.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class InternalHomeScreenResetTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private PersonSettingService _personSettingService;

    @Test
    void deletesTheHomeScreensOfTheGivenTenantOnly() throws Exception {
        final TestUsers.TestUser user = _users.create();
        final TestUsers.TestUser other = _users.create();
        // A layout whose single inner list holds the app id chat; the same object is stored for
        // both users and used as the expected value.
        final ImmutableList<ImmutableList<AppId>> layout = ImmutableList.of(ImmutableList.of(AppId.fromString("chat")));
        _personSettingService.setHomeScreenApps(user.profileId().asPersonId(), layout, user.tenantId());
        // The second user is the control; the test relies on create giving it a different tenant.
        _personSettingService.setHomeScreenApps(other.profileId().asPersonId(), layout, other.tenantId());

        // The tenant id goes in the path of a DELETE; 200 means the reset was accepted.
        assertEquals(200, _users.send(HttpRequest.newBuilder(
            URI.create(_users.url("/internal/home-screen-app-positions/" + user.tenantId()))).DELETE()).statusCode());

        // After the reset, the first entry of the first user's home screen is an empty list.
        assertEquals(ImmutableList.of(),
            _personSettingService.getHomeScreenApps(user.profileId().asPersonId(), user.tenantId()).get(0));
        // The other tenant's person still has the stored inner list.
        assertEquals(layout.get(0),
            _personSettingService.getHomeScreenApps(other.profileId().asPersonId(), other.tenantId()).get(0));
    }
}
