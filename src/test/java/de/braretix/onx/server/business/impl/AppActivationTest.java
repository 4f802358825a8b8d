/*
 * Both tests first snapshot the global app list and the tenant-less visibility table. They then
 * add a juco_version row with version 11.0.0 and replace the app list with a small fixture. Next
 * they run the wiki processor, and in the first test also the admin processor, through
 * UpdateProcessRuns. Finally they compare the resulting list and visibilities. The finally blocks
 * write the snapshot back, so later tests see the configuration they started with.
 */
package de.braretix.onx.server.business.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.AppConfig;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;
import de.braretix.permission.client.model.Role;

import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * A customer of a version before 11.11 gets the new wiki beside the old one, now named
 * "Wiki", and the admin app after the last core app, each forced for its roles.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AppActivationTest {

    @Autowired
    private ApplicationContext _context;

    @Autowired
    private AppConfigService _appConfigService;

    @Autowired
    private ActivateNewWikiAppVersionUpdateProcessor _newWiki;

    @Autowired
    private ActivateAdminAppForOldCustomerVersionUpdateProcessor _adminApp;

    @Autowired
    private DataSource dataSource;

    @Test
    void oldCustomerGetsTheNewWikiAndTheAdminApp() {
        final ImmutableList<AppConfig> apps = _appConfigService.getAllAppConfigs();
        // A null tenant selects the global visibility table; this is the one the finally block
        // writes back.
        final ImmutableTable<Role, AppId, InitialVisibility> visibilities = _appConfigService.getInitialAppVisibilityConfigsByTenant(null);
        try {
            // A version row below 11.11, under a made-up hostname, is what gives the installation
            // an old-customer history.
            new JdbcTemplate(dataSource).update("INSERT INTO juco_version (version, hostname, create_at) VALUES ('11.0.0', 'old-customer', now())");
            // Fixture: the CONVERSATIONS app named Chat, SOCIAL named Wiki, and DRIVE named Drive,
            // in that order.
            _appConfigService.setAllAppConfigs(ImmutableList.of(app(CoreApp.CONVERSATIONS, "Chat"), app(CoreApp.SOCIAL, "Wiki"), app(CoreApp.DRIVE, "Drive")));

            // Both processors run in the same version pass, and the helper waits until both are
            // complete.
            UpdateProcessRuns.run(_context, _newWiki, _adminApp);

            // Each entry is appId:name. The first app now reads Connect, Wiki Beta is inserted
            // right after it, SOCIAL keeps the name Wiki, Drive stays, and Admin is appended last.
            assertEquals(List.of("chat:Connect", "wiki:Wiki Beta", "connect:Wiki", "drive:Drive", "admin:Admin"),
                _appConfigService.getAllAppConfigs().stream().map(app -> app.getAppId() + ":" + app.getName()).toList());
            final ImmutableTable<Role, AppId, InitialVisibility> now = _appConfigService.getInitialAppVisibilityConfigsByTenant(null);
            // The three forced entries cover three different roles: SOCIAL for all, the new wiki
            // for SUPERADMIN, and admin for TENANT_MANAGER.
            assertEquals(InitialVisibility.FORCED, now.get(Role.ALL, CoreApp.SOCIAL.getAppId()));
            assertEquals(InitialVisibility.FORCED, now.get(Role.staticRole("SUPERADMIN"), CoreApp.WIKI.getAppId()));
            assertEquals(InitialVisibility.FORCED, now.get(Role.staticRole("TENANT_MANAGER"), CoreApp.ADMIN.getAppId()));
        } finally {
            // The restore runs even when an assertion fails, because the app configuration
            // outlives this test.
            _appConfigService.setAllAppConfigs(apps);
            _appConfigService.setInitialAppVisibilityConfigsByTenant(null, visibilities);
        }
    }

    @Test
    void theWikiLeftForAllStaysForTheTenantManagers() {
        final ImmutableList<AppConfig> apps = _appConfigService.getAllAppConfigs();
        final ImmutableTable<Role, AppId, InitialVisibility> visibilities = _appConfigService.getInitialAppVisibilityConfigsByTenant(null);
        final Role tenantManager = Role.staticRole("TENANT_MANAGER");
        try {
            new JdbcTemplate(dataSource).update("INSERT INTO juco_version (version, hostname, create_at) VALUES ('11.0.0', 'old-customer', now())");
            // Here the new wiki already exists in the fixture, beside SOCIAL.
            _appConfigService.setAllAppConfigs(ImmutableList.of(app(CoreApp.SOCIAL, "Wiki"), app(CoreApp.WIKI, "Wiki Beta")));
            // The new wiki is made visible both for all and, in the next line, for tenant
            // managers, before the processor runs.
            _appConfigService.setInitialAppVisibilityConfigsForRoleAndTenant(Role.ALL, null, ImmutableMap.of(CoreApp.WIKI.getAppId(), InitialVisibility.VISIBLE));
            _appConfigService.setInitialAppVisibilityConfigsForRoleAndTenant(tenantManager, null, ImmutableMap.of(CoreApp.WIKI.getAppId(), InitialVisibility.VISIBLE));

            // Only the wiki processor runs; the admin processor plays no part in this case.
            UpdateProcessRuns.run(_context, _newWiki);

            final ImmutableTable<Role, AppId, InitialVisibility> now = _appConfigService.getInitialAppVisibilityConfigsByTenant(null);
            // The entry for all is gone afterwards, while the tenant managers' own VISIBLE entry
            // is left as it was.
            assertEquals(null, now.get(Role.ALL, CoreApp.WIKI.getAppId()));
            assertEquals(InitialVisibility.VISIBLE, now.get(tenantManager, CoreApp.WIKI.getAppId()));
        } finally {
            _appConfigService.setAllAppConfigs(apps);
            _appConfigService.setInitialAppVisibilityConfigsByTenant(null, visibilities);
        }
    }

    private static AppConfig app(final CoreApp coreApp, final String name) {
        // Only the app id and the name feed the assertions; every other setting stays null.
        return new AppConfig(coreApp.getAppId(), name, null, null, null, null, null);
    }
}
