/*
 * Runs as a one-time version update step that seeds app switcher configuration for a fresh
 * installation. process first checks whether an earlier version below the current one is recorded,
 * and if so does nothing. Otherwise it replaces all app configs with a fixed list of fifteen apps
 * and stores a table of initial visibilities per role under a null tenant id. It then maps the
 * NETWORK and GROUP entity types to the archived news app and finally adjusts entity statuses. The
 * app constants are built during class initialisation, but the Meet app is built inside
 * newCustomerAppConfigs because its URL depends on the configured domain.
 */
package de.braretix.onx.appswitcher.business;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableTable;

import de.braretix.onx.appswitcher.model.AppConfig;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.EverythingAllowedAuthorizationCheckContext;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;
import de.braretix.onx.container.business.EntityTypeAppMappingService;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.process.business.ProcessAdministrationService;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;
import de.braretix.permission.client.model.Role;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SetupNewCustomerAppConfigsVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

    private static final Logger LOG = LoggerFactory.getLogger(SetupNewCustomerAppConfigsVersionUpdateProcessor.class);

    /**
     * Row keys of the visibility table: ALL holds most apps, while TENANT_MANAGER receives only
     * Analytics and Admin.
     */
    private static final Role ALL = Role.staticRole("ALL");
    private static final Role TENANT_MANAGER = Role.staticRole("TENANT_MANAGER");

    /**
     * TORO wraps the SOCIAL core app but is displayed as Profile, and CONNECT wraps CONVERSATIONS.
     */
    private static final AppConfig NEWS          = coreApp(CoreApp.NEWS, "News");
    private static final AppConfig CONNECT       = coreApp(CoreApp.CONVERSATIONS, "Connect");
    private static final AppConfig WIKI          = coreApp(CoreApp.WIKI, "Wiki");
    private static final AppConfig DRIVE         = coreApp(CoreApp.DRIVE, "Drive");
    private static final AppConfig TORO          = coreApp(CoreApp.SOCIAL, "Profile");
    private static final AppConfig PEOPLE        = coreApp(CoreApp.PEOPLE, "People");
    private static final AppConfig ADMIN         = coreApp(CoreApp.ADMIN, "Admin");

    /**
     * External apps set all seven AppConfig fields: id, name, URL, colour, icon file and two
     * flags. Only Survey and Forms set the first flag to true.
     */
    private static final AppConfig SURVEY = new AppConfig(
            new AppId("survey"),
            "Survey",
            "https://survey.lamapoll.de/Umfrage-Beispiel/?ref=iframe&mode=fixed",
            "#8DC75B",
            "survey.svg",
            true,
            false);

    private static final AppConfig FORMS = new AppConfig(
            new AppId("forms"),
            "Forms",
            "https://pro.form.cloud/formcycle/form/provide/15205/",
            "#7197EB",
            "forms.svg",
            true,
            false);

    private static final AppConfig INSTAGRAM = new AppConfig(
            new AppId("instagram"),
            "Instagram",
            "https://www.instagram.com/vendor/",
            "#F2DA27",
            "instagram.svg",
            false,
            false);

    private static final AppConfig TOUR = new AppConfig(
            new AppId("tour"),
            "Tour",
            "https://www.vendor.example/Tour/",
            "#9675B5",
            "tour.svg",
            false,
            false);

    private static final AppConfig ANALYTICS = new AppConfig(
            new AppId("analytics"),
            "Analytics",
            "https://support.vendor.example/hc/de/articles/360020056180",
            "#EB6790",
            "analytics.svg",
            false,
            false);

    private static final AppConfig SUPPORT = new AppConfig(
            new AppId("support"),
            "Support",
            "https://support.vendor.example/",
            "#EB6790",
            "support.svg",
            false,
            false);

    private static final AppConfig WEBSITE = new AppConfig(
            new AppId("website"),
            "Website",
            "https://www.vendor.example/",
            "#016567",
            "homepage.svg",
            false,
            false);

    /**
     * Kept as a constant of its own because the Meet config is created from the domain at call
     * time, while the visibility table still needs its id.
     */
    private static final AppId MEET_ID = new AppId("meet");

    /**
     * Injected from the justconnect.version property and compared against recorded previous
     * versions to tell whether the installation is new.
     */
    private final String _currentVersion;
    private final AppConfigService _appConfigService;
    private final JucoServerVersionService _jucoServerVersionService;
    private final EntityConfigService _entityConfigService;
    private final EntityTypeAppMappingService _entityTypeAppMappingService;
    /**
     * Injected from the domain property and spliced into the Meet app URL.
     */
    private final String _domain;

    /**
     * Field-injected after construction, so process must not run before Spring has finished wiring
     * the bean.
     */
    @Autowired
    private ProcessAdministrationService _processAdministrationService;

    @Autowired
    public SetupNewCustomerAppConfigsVersionUpdateProcessor(AppConfigService appConfigService, JucoServerVersionService jucoServerVersionService, EntityConfigService entityConfigService, EntityTypeAppMappingService entityTypeAppMappingService, @Value("${justconnect.version}") String currentVersion, @Value("${domain}") String domain) {
        _appConfigService = appConfigService;
        _jucoServerVersionService = jucoServerVersionService;
        _entityConfigService = entityConfigService;
        _entityTypeAppMappingService = entityTypeAppMappingService;
        _domain = domain;
        _currentVersion = currentVersion;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        // Registers this processor with version string 12.3.0; UpdateBehaviour decides when and
        // where it runs.
        return UpdateBehaviour.onceOnMasterForVersion(this, "12.3.0");
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.SETUP_NEW_CUSTOMER_APP_CONFIGS;
    }

    @Override
    public void process() {
        // If any earlier version below the current one is recorded, the installation already
        // existed and process returns without touching its configuration.
        final boolean isNewCustomer = !_jucoServerVersionService.hasPreviousVersionBelow(_currentVersion);
        if(!isNewCustomer){
            return;
        }
        LOG.info("Setup app configurations for new customer!");
        // App configs are written before the visibility table, whose fifteen entries refer to
        // exactly the app ids stored by this call.
        _appConfigService.setAllAppConfigs(newCustomerAppConfigs());
        // Passes a null tenant id, which the service declares @Nullable for this method.
        _appConfigService.setInitialAppVisibilityConfigsByTenant(null, newCustomerInitialAppVisibilityConfigs());
        setNewsEntityTypeMappings();
        // A new installation's entity types get their default statuses, as the administration job sets them.
        _processAdministrationService.adjustEntityStatus(EverythingAllowedAuthorizationCheckContext.INSTANCE);
    }

    @Nonnull
    private ImmutableList<AppConfig> newCustomerAppConfigs() throws ServiceException {
        return ImmutableList.of(
                NEWS,
                CONNECT,
                WIKI,
                DRIVE,
                TORO,
                PEOPLE,
                createMeetApp(_domain),
                SURVEY,
                FORMS,
                INSTAGRAM,
                TOUR,
                ANALYTICS,
                ADMIN,
                SUPPORT,
                WEBSITE);
    }

    @Nonnull
    private ImmutableTable<Role, AppId, InitialVisibility> newCustomerInitialAppVisibilityConfigs(){
        return ImmutableTable.<Role, AppId, InitialVisibility>builder()
                .put(ALL, TORO.getAppId(), InitialVisibility.INVISIBLE)
                .put(ALL, MEET_ID, InitialVisibility.VISIBLE)
                .put(ALL, SURVEY.getAppId(), InitialVisibility.VISIBLE)
                .put(ALL, FORMS.getAppId(), InitialVisibility.VISIBLE)
                .put(ALL, SUPPORT.getAppId(), InitialVisibility.VISIBLE)
                .put(ALL, INSTAGRAM.getAppId(), InitialVisibility.VISIBLE)
                .put(ALL, TOUR.getAppId(), InitialVisibility.VISIBLE)
                .put(ALL, NEWS.getAppId(), InitialVisibility.VISIBLE)
                .put(ALL, PEOPLE.getAppId(), InitialVisibility.VISIBLE)
                .put(ALL, DRIVE.getAppId(), InitialVisibility.VISIBLE)
                .put(ALL, WIKI.getAppId(), InitialVisibility.VISIBLE)
                .put(ALL, CONNECT.getAppId(), InitialVisibility.VISIBLE)
                .put(ALL, WEBSITE.getAppId(), InitialVisibility.VISIBLE)
                .put(TENANT_MANAGER, ANALYTICS.getAppId(), InitialVisibility.VISIBLE)
                .put(TENANT_MANAGER, ADMIN.getAppId(), InitialVisibility.VISIBLE)
                .build();
    }

    private static AppConfig createMeetApp(String domain) {
        // The domain is concatenated with no separator, so it runs directly into the fixed path
        // text after it, and the query string is fixed text.
        return new AppConfig(
                MEET_ID,
                "Meet",
                "https://meet.vendor.example/vendor-"+domain+"CreateRoom?jwt=MEET_JWT_PLACEHOLDER",
                "#EF5350",
                "meet.svg",
                false,
                false);
    }

    @Nonnull
    private static AppConfig coreApp(CoreApp coreApp, String name) {
        // Core apps get only their CoreApp id and display name; the other five fields are null,
        // unlike the external apps, which supply all of them.
        return new AppConfig(coreApp.getAppId(),
                name,
                null,
                null,
                null,
                null,
                null);
    }

    private void setNewsEntityTypeMappings() {
      // Only NETWORK and GROUP are considered. Each is mapped to the ARCHIVED_NEWS app id, not
      // NEWS, and only when its entity type is activated; an inactive type is logged and left
      // unmapped.
      ImmutableList.of(
              EntityType.NETWORK,
              EntityType.GROUP).forEach((EntityType entityType) -> {
          if(_entityConfigService.entityTypeActivated(entityType)) {
              _entityTypeAppMappingService.setAppForEntityType(entityType, CoreApp.ARCHIVED_NEWS.getAppId());
              LOG.info("Entity type "+entityType+" assigned to news app.");
          } else {
              LOG.info("Entity type "+entityType+" not activated, will not be assigned to news app.");
          }
      });
    }
}
