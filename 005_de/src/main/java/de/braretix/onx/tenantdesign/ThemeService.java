package de.braretix.onx.tenantdesign;

import de.braretix.onx.app.AppConfigService;
import de.braretix.onx.app.model.DBCoreAppConfig;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.integration.persistence.TenantDAO;
import de.braretix.onx.tenantdesign.model.Theme;
import de.braretix.permission.client.model.CoreApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@SuppressWarnings({
    "DataFlowIssue",
    "NullAway"
})
public class ThemeService {
    private final TenantDAO _tenantDAO;
    private final AppConfigService _appConfigService;

    @Autowired
    public ThemeService( final TenantDAO tenantDao, final AppConfigService appConfigService ) {
        _tenantDAO = tenantDao;
        _appConfigService = appConfigService;
    }

    // Returns null when the tenant does not exist; otherwise builds the theme from the tenant row
    // plus that tenant's core app configs.
    public @Nullable Theme getTheme( final TenantId tenantId ) {
        return _tenantDAO.get( tenantId ).map( tenant -> {
            final String logoId = tenant.getLogoId();
            final String globalHighlightColor = tenant.getGlobalHighlightColor();
            final Map<CoreApp, String> appColors = new HashMap<>();
            final List<CoreApp> apps = new ArrayList<>( List.of( CoreApp.values() ) );
            // Loaded once per call and scanned for each CoreApp value below, so the lookup costs
            // one query.
            final List<DBCoreAppConfig> allCoreApps = _appConfigService.getCoreAppConfigs(tenantId);
            for ( final CoreApp app : apps) {
                // only if the DBCoreAppConfig exist for that specific tenantID and CoreApp, there will be a corresponding color for appColor
                // otherwise the app gets no entry in appColors

                String appColor = "";
                // If several configs exist for the same app, the first one in the returned list's
                // order wins.
                final Optional<DBCoreAppConfig> coreAppConfigOptional = allCoreApps.stream().filter(coreApp -> coreApp.getApp() == app).findFirst();
                if(coreAppConfigOptional.isPresent()){
                    appColor = coreAppConfigOptional.get().getAppColor();
                    appColors.put( app, appColor );
                }
            }

            return new Theme( tenantId, globalHighlightColor, logoId, appColors );
        } ).orElse( null );
    }
}
