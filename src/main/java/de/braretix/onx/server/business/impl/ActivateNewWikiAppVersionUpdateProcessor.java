/*
 * Sets up the new WIKI core app next to the existing SOCIAL app in three steps. It rewrites the
 * app list, adjusts the initial visibilities of the ALL and SUPERADMIN roles, and, for older
 * tenants only, may change the SOCIAL theme color. process computes one flag, from whether any
 * previous version lies below 11.11.0, and hands it to every step. Each step reads the current
 * stored state, builds a modified copy and writes it back in a single call per list or role map.
 * Theme colors are read through the tenant design ThemeService and written through the legacy
 * ThemeService.
 */
package de.braretix.onx.server.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;

import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.AppConfig;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.EverythingAllowedAuthorizationCheckContext;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;
import de.braretix.onx.design.business.ThemeService;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;
import de.braretix.permission.client.model.Role;

import java.util.HashMap;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * This {@link JucoServerVersionUpdateProcessor} configures the app list,
 * app visibilities and app colors for the new Wiki app.
 * <p>
 * For tenants without a version before 11.11.0, the old Wiki app
 * ({@link CoreApp#SOCIAL}) is used as "Profile" app. For older tenants, the
 * old Wiki app keeps the name "Wiki" and the new one is added as "Wiki Beta".
 */
@ParametersAreNonnullByDefault
@Service
@Lazy(false)
public class ActivateNewWikiAppVersionUpdateProcessor
		implements JucoServerVersionUpdateProcessor {

	private static final Logger LOG =
			LoggerFactory.getLogger(ActivateNewWikiAppVersionUpdateProcessor.class);

	private final JucoServerVersionService _jucoServerVersionService;
	private final AppConfigService _appConfigService;
	/**
	 * Two different ThemeService types are held: this one writes the default theme attribute, and
	 * the tenant design one below reads the current theme.
	 */
	private final ThemeService _legacyThemeService;
	private final de.braretix.onx.tenantdesign.ThemeService _themeService;

	/**
	 * Constructor.
	 * 
	 * @param appConfigService
	 *            App config service.
	 * @param jucoServerVersionService
	 *            juco server version service.
	 * @param legacyThemeService
	 *            legacy theme service.
	 * @param tenantThemeService
	 *            tenant theme service.
	 */
	@Autowired
	public ActivateNewWikiAppVersionUpdateProcessor(
			final AppConfigService appConfigService,
			final JucoServerVersionService jucoServerVersionService,
			final ThemeService legacyThemeService,
			final de.braretix.onx.tenantdesign.ThemeService tenantThemeService) {
		_appConfigService = appConfigService;
		_jucoServerVersionService = jucoServerVersionService;
		_legacyThemeService = legacyThemeService;
		_themeService = tenantThemeService;
	}

	@Override
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.ACTIVATE_NEW_WIKI;
	}

	@Override
	public UpdateBehaviour getUpdateBehaviour() {
		// The version 11.11.0 here is the same threshold that process uses for its flag.
		return UpdateBehaviour.onceOnMasterForVersion(this, "11.11.0");
	}

	@Override
	public void process() {
		// True for tenants with no previous version below 11.11.0. In that case SOCIAL becomes the
		// Profile app and is hidden, and WIKI takes the name Wiki.
		final boolean useOldWikiAsProfileApp =
				!_jucoServerVersionService.hasPreviousVersionBelow("11.11.0");

		LOG.info("Activate new Wiki with useOldWikiAsProfileApp = "
				+ useOldWikiAsProfileApp + " started.");

		// None of the three steps uses the result of another; each depends only on the flag and on
		// the stored state it reads itself.
		configureAppConfigs(useOldWikiAsProfileApp);
		configureAppVisibilities(useOldWikiAsProfileApp);
		configureAppColors(useOldWikiAsProfileApp);

		LOG.info("Activate new Wiki with useOldWikiAsProfileApp = "
				+ useOldWikiAsProfileApp + " finish.");
	}

	/**
	 * Rebuilds the app list in its current order. Custom apps are copied as they are, but each
	 * core app gets a fresh config holding only id and name, so any other settings of core apps
	 * are dropped.
	 */
	private void configureAppConfigs(final boolean useOldWikiAsProfileApp) {
		final ImmutableList<AppConfig> currentAppConfigs =
				_appConfigService.getAllAppConfigs();

		final ImmutableList.Builder<AppConfig> newAppConfigs =
				ImmutableList.builder();

		for (final AppConfig appConfig : currentAppConfigs) {
			// byAppId gives null for ids that are not core apps, and that null is how custom apps
			// are recognized.
			final CoreApp coreApp = CoreApp.byAppId(appConfig.getAppId());
			if (coreApp == null) {
				// custom apps are kept unchanged.
				newAppConfigs.add(appConfig);
				continue;
			}

			switch (coreApp) {
			// WIKI is only written in this case, so a list without a SOCIAL entry ends up without
			// WIKI. With the flag true the names are Wiki for WIKI and Profile for SOCIAL; with it
			// false they are Wiki Beta and Wiki.
			case SOCIAL:
				newAppConfigs.add(
						// the new wiki is just a beta unless the old wiki
						// becomes the profile app:
						coreAppConfig(CoreApp.WIKI,
								useOldWikiAsProfileApp ? "Wiki" : "Wiki Beta"));
				newAppConfigs.add(coreAppConfig(CoreApp.SOCIAL,
						useOldWikiAsProfileApp ? "Profile" : "Wiki"));
				break;
			case TASKS:
				newAppConfigs.add(coreAppConfig(coreApp, "List"));
				break;
			case CONVERSATIONS:
				newAppConfigs.add(coreAppConfig(coreApp, "Connect"));
				break;
			// Skipping here keeps an already stored WIKI entry from appearing next to the one
			// emitted with SOCIAL.
			case WIKI:
				// WIKI is added right before SOCIAL instead
				break;
			// capitalize upper-cases only the first character, so a simple name "abc" becomes
			// "Abc" and the rest stays unchanged.
			default:
				newAppConfigs
						.add(coreAppConfig(coreApp, StringUtils.capitalize(coreApp
								.getSimpleName())));
			}
		}

		// The built list replaces the stored list as a whole.
		_appConfigService.setAllAppConfigs(newAppConfigs.build());
	}

	/**
	 * The five fields after the name are always null, so the returned config carries nothing but
	 * id and name.
	 */
	private AppConfig coreAppConfig(final CoreApp coreApp, final String name) {
		// @formatter:off
		return new AppConfig(
				coreApp.getAppId(), 
				name,
				null,
				null,
				null,
				null,
				null
				);
		// @formatter:on
	}

	/**
	 * Changes only the SOCIAL and WIKI entries of the ALL and SUPERADMIN rows. Each row is copied
	 * into a HashMap first so its other entries survive the full write-back. A role without stored
	 * entries starts from an empty map.
	 */
	private void configureAppVisibilities(final boolean useOldWikiAsProfileApp) {
		final ImmutableTable<Role, AppId, InitialVisibility> currentAppVisibilities =
				_appConfigService.getInitialAppVisibilityConfigsByTenant(null);

		final Role superadmin = Role.staticRole("SUPERADMIN");
		final HashMap<AppId, InitialVisibility> appVisibilitiesForAll =
				new HashMap<>(currentAppVisibilities.row(Role.ALL));
		final HashMap<AppId, InitialVisibility> appVisibilitiesForSuperadmin =
				new HashMap<>(currentAppVisibilities.row(superadmin));

		// With the flag true, SOCIAL is hidden and WIKI forced for everyone, and the superadmin
		// WIKI entry is removed. With it false, SOCIAL is forced for everyone, the general WIKI
		// entry is removed, and WIKI is forced only for superadmins.
		if (useOldWikiAsProfileApp) {
			appVisibilitiesForAll.put(CoreApp.SOCIAL.getAppId(),
					InitialVisibility.INVISIBLE);
			appVisibilitiesForAll.put(CoreApp.WIKI.getAppId(),
					InitialVisibility.FORCED);
			appVisibilitiesForSuperadmin.remove(CoreApp.WIKI.getAppId());
		} else {
			appVisibilitiesForAll.put(CoreApp.SOCIAL.getAppId(),
					InitialVisibility.FORCED);
			appVisibilitiesForAll.remove(CoreApp.WIKI.getAppId());
			appVisibilitiesForSuperadmin.put(CoreApp.WIKI.getAppId(),
					InitialVisibility.FORCED);
		}

		// Both rows are written with null as the tenant argument, the same argument used for the
		// read above.
		_appConfigService.setInitialAppVisibilityConfigsForRoleAndTenant(Role.ALL,
				null, ImmutableMap.copyOf(appVisibilitiesForAll));

		_appConfigService.setInitialAppVisibilityConfigsForRoleAndTenant(
				superadmin, null, ImmutableMap.copyOf(appVisibilitiesForSuperadmin));
	}

	/**
	 * Does something only for tenants that had a previous version below 11.11.0; in that case the
	 * current theme is read through the tenant design service and any change is written through
	 * the legacy service.
	 */
	private void configureAppColors(final boolean useOldWikiAsProfileApp) {
		// SOCIAL gets another color if we don't use the old Wiki App:
		if (!useOldWikiAsProfileApp) {
			final Theme currentDefaultTheme = _themeService.getLegacyTheme(null);
			final ThemeAttribute socialThemeColor =
					currentDefaultTheme.getAttribute(CoreApp.SOCIAL.getThemeAttributeType());

			// The comparison ignores case, so "#42B392" is replaced as well, while any other
			// stored value is left alone. The new attribute reuses the current theme's id and the
			// SOCIAL attribute type.
			if (socialThemeColor == null
					|| socialThemeColor.getValue().equalsIgnoreCase("#42b392")) {
				// only an unset or the previous default color is replaced
				final ThemeAttribute newSocialThemeColor =
						new ThemeAttribute(currentDefaultTheme.getId(), "#7cb342",
								CoreApp.SOCIAL.getThemeAttributeType());
				_legacyThemeService.setDefaultThemeAttribute(newSocialThemeColor,
						EverythingAllowedAuthorizationCheckContext.INSTANCE);
			}
		}
	}
}
