/*
 * Runs the ADA app-config migration against the live application context. It checks that a home
 * screen which named an app by its plain id afterwards names it by the id the migration gives it.
 * The test replaces every app config with a single conversations app, puts that app on a fresh
 * user's home screen and runs the update processor through UpdateProcessRuns. It then reads the
 * home screen back. App configs and tenant-level initial visibilities are shared state, so both
 * are captured first and restored in finally.
 */
package de.braretix.onx.ada.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableTable;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.app.model.AppId;
import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.AppConfig;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.server.business.impl.UpdateProcessRuns;
import de.braretix.permission.client.model.Role;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

/**
 * The app configs go to the administration service (ADA), and the home screens then name
 * the apps by their ADA ids.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AppConfigMigrationTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private ApplicationContext _context;

    @Autowired
    private AppConfigService _appConfigService;

    @Autowired
    private PersonSettingService _personSettingService;

    @Test
    void homeScreenNamesTheMigratedApp() throws Exception {
        final TestUsers.TestUser user = _users.create();
        // This snapshot of every app config is what the finally block writes back.
        final ImmutableList<AppConfig> apps = _appConfigService.getAllAppConfigs();
        // dropping apps drops their visibilities too: both come back afterwards for the other tests
        final ImmutableTable<Role, de.braretix.onx.appswitcher.shared.model.AppId, InitialVisibility> visibilities =
            _appConfigService.getInitialAppVisibilityConfigsByTenant(null);
        try {
            // Only the conversations app is left, named "Chat"; the null arguments leave its
            // remaining constructor fields unset.
            _appConfigService.setAllAppConfigs(ImmutableList.of(new AppConfig(CoreApp.CONVERSATIONS.getAppId(), "Chat", null, null, null, null, null)));
            // The home screen is one row holding the plain id "chat", the form the migration is
            // expected to rewrite.
            _personSettingService.setHomeScreenApps(user.profileId().asPersonId(), ImmutableList.of(ImmutableList.of(AppId.fromString("chat"))), user.tenantId());

            UpdateProcessRuns.run(_context, _context.getBean(AdaAppConfigMigrationUpdateProcessor.class));

            // The expected id is "APP,chat_" followed by the user's tenant id, and get(0) takes
            // the first home-screen row.
            assertEquals(ImmutableList.of(AppId.fromString("APP,chat_" + user.tenantId().getId())),
                _personSettingService.getHomeScreenApps(user.profileId().asPersonId(), user.tenantId()).get(0));
        } finally {
            // Configs are restored before visibilities, so the visibilities are written while
            // their apps exist again.
            _appConfigService.setAllAppConfigs(apps);
            _appConfigService.setInitialAppVisibilityConfigsByTenant(null, visibilities);
        }
    }
}
