/*
 * Adds the ADMIN core app to tenants that had a previous version below 12.3.0, and forces that app
 * visible for the TENANT_MANAGER role. preconditionsMet ties this process to the ACTIVATE_NEW_WIKI
 * process being completed. process works in two steps. First it rewrites the whole app list
 * through AppConfigService. Then it merges one FORCED entry into the tenant manager's stored
 * visibilities. Both the read and the write of visibilities pass null as the tenant argument.
 */
package de.braretix.onx.server.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;

import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.AppConfig;
import de.braretix.onx.appswitcher.model.AppConfigsBuilder;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;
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

/**
 * This {@link JucoServerVersionUpdateProcessor} adds the {@link CoreApp#ADMIN}
 * app to tenants created with a version before 12.3.0.
 */
@ParametersAreNonnullByDefault
@Service
@Lazy(false)
public class ActivateAdminAppForOldCustomerVersionUpdateProcessor
		implements JucoServerVersionUpdateProcessor {

	private static final Logger LOG =
			LoggerFactory.getLogger(ActivateAdminAppForOldCustomerVersionUpdateProcessor.class);

	private final JucoServerVersionService _jucoServerVersionService;
	private final AppConfigService _appConfigService;

	/**
	 * Constructor.
	 * 
	 * @param appConfigService
	 *            App config service.
	 * @param jucoServerVersionService
	 *            juco server version service.
	 */
	@Autowired
	public ActivateAdminAppForOldCustomerVersionUpdateProcessor(
			final AppConfigService appConfigService,
			final JucoServerVersionService jucoServerVersionService) {
		_appConfigService = appConfigService;
		_jucoServerVersionService = jucoServerVersionService;
	}

	@Override
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.ACTIVATE_ADMIN_APP;
	}

	@Override
	public UpdateBehaviour getUpdateBehaviour() {
		// The version 12.3.0 here is the same threshold that process checks, so both refer to the
		// same release boundary.
		return UpdateBehaviour.onceOnMasterForVersion(this, "12.3.0");
	}

	@Override
	public boolean preconditionsMet() {
		// we have to wait until the ACTIVATE_NEW_WIKI update was successfully completed:
		return _jucoServerVersionService
				.isUpdateProcessCompleted(JucoVersionUpdateProcess.ACTIVATE_NEW_WIKI);
	}

	@Override
	public void process() {
		// A tenant counts as new only when no previous version lies below 12.3.0. For example, a
		// previous version of 12.2.0 makes this false, and the admin app is then added.
		final boolean isNewCustomer =
				!_jucoServerVersionService.hasPreviousVersionBelow("12.3.0");

		if (isNewCustomer) {
			// nothing to do for new tenants
			return;
		}
		LOG.info("Activate admin app for old customer.");
		// Only the app id and the display name are set; the other five constructor arguments are
		// null.
		final AppConfig adminAppConfig =
				new AppConfig(CoreApp.ADMIN.getAppId(), "Admin", null, null, null, null,
						null);

		// The stored list is replaced as a whole rather than appended to, so it is read in full,
		// extended by the builder and written back.
		final ImmutableList<AppConfig> newAppConfigs =
				AppConfigsBuilder.from(_appConfigService.getAllAppConfigs())
						.addAfterLastCoreApp(adminAppConfig)
						.toList();
		_appConfigService.setAllAppConfigs(newAppConfigs);

		// admins should see the admin app:
		final Role tenantManager = Role.staticRole("TENANT_MANAGER");

		// the admin app is forced for tenant managers
		final ImmutableTable<Role, AppId, InitialVisibility> currentAppVisibilities =
				_appConfigService.getInitialAppVisibilityConfigsByTenant(null);
		// row returns the stored entries of one role, and it is copied into a HashMap because the
		// table is immutable. A role with no entries yields an empty map, so the result then holds
		// only the admin entry.
		final HashMap<AppId, InitialVisibility> appVisibilitiesForTenantManager =
				new HashMap<>(currentAppVisibilities.row(tenantManager));

		// put overwrites any earlier visibility of the admin app, while the entries for other apps
		// stay as they were.
		appVisibilitiesForTenantManager.put(adminAppConfig.getAppId(),
				InitialVisibility.FORCED);
		// The whole map for the role is written back, so copying the existing row above is what
		// keeps the role's other visibilities.
		_appConfigService.setInitialAppVisibilityConfigsForRoleAndTenant(tenantManager,
				null, ImmutableMap.copyOf(appVisibilitiesForTenantManager));
		LOG.info("Admin app for old customer activated.");
	}
}
