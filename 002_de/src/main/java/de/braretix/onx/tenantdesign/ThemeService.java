/*
 * Builds the design theme for one tenant by combining the tenant's stored logo id and global
 * highlight color with a per-app color map taken from that tenant's core app configurations, or
 * yields null when the tenant is not found.
 */
package de.braretix.onx.tenantdesign;

import de.braretix.onx.ada.AdaAppConfigService;
import de.braretix.onx.ada.model.DBAdaCoreAppConfig;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.integration.persistence.TenantDAO;
import de.braretix.onx.tenantdesign.model.Theme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ThemeService {

	private final TenantDAO _tenantDAO;
	private final AdaAppConfigService _adaAppConfigService;

	@Autowired
	public ThemeService(final TenantDAO tenantDao, final AdaAppConfigService adaAppConfigService) {
		super();
		_tenantDAO = tenantDao;
		_adaAppConfigService = adaAppConfigService;
	}

	/**
	 * Returns null, not an empty Theme, when the DAO has no tenant for the id, so callers must
	 * check for null.
	 */
	public @Nullable Theme getTheme(final TenantId tenantId) {
		return _tenantDAO.get(tenantId).map(tenant -> {
			final String logoId = tenant.getLogoId();
			final String globalHighlightColor = tenant.getGlobalHighlightColor();
			final Map<CoreApp, String> appColors = new HashMap<>();

			final List<CoreApp> apps = new ArrayList<>(List.of(CoreApp.values()));
			// Loaded once per call and searched for every app, so each app costs one stream scan
			// rather than one query.
			final List<DBAdaCoreAppConfig> allCoreApps = _adaAppConfigService.getCoreAppConfigs(tenantId);
			for (CoreApp app : apps) {
				String appColor = "";
				// When several configs name the same app, the first in the list supplies the
				// color.
				final Optional<DBAdaCoreAppConfig> coreAppConfigOptional = allCoreApps.stream()
						.filter(coreApp -> coreApp.getApp() == app).findFirst();
				// Apps without a config are left out of the map entirely.
				if (coreAppConfigOptional.isPresent()) {
					appColor = coreAppConfigOptional.get().getAppColor();
					appColors.put(app, appColor);
				}
			}

			return new Theme(tenantId, globalHighlightColor, logoId,  appColors);
		}).orElse(null);
	}

}
