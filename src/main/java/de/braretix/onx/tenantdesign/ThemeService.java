package de.braretix.onx.tenantdesign;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.app.AppConfigService;
import de.braretix.onx.app.model.DBCoreAppConfig;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.ThemeId;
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
    private final de.braretix.onx.design.business.ThemeService _legacyThemeService;

    @Autowired
    public ThemeService( final TenantDAO tenantDao, final AppConfigService appConfigService,
                         final de.braretix.onx.design.business.ThemeService legacyThemeService ) {
        _tenantDAO = tenantDao;
        _appConfigService = appConfigService;
        _legacyThemeService = legacyThemeService;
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

    /**
     * Returns the theme in the legacy model. A null tenant id, or a tenant without a theme of its
     * own, gets the default theme, so this never returns null.
     */
    @Deprecated
    public de.braretix.onx.design.shared.model.Theme getLegacyTheme( @Nullable final TenantId tenantId ) {
        if ( tenantId != null ) {
            final Theme theme = getTheme( tenantId );
            if ( theme != null ) {
                return toLegacy( theme );
            }
        }
        return _legacyThemeService.getDefaultTheme();
    }

    private de.braretix.onx.design.shared.model.Theme toLegacy( final Theme theme ) {
        // The theme is assembled from tenant data, so it and all its attributes share the
        // placeholder id -1.
        final ThemeId themeId = new ThemeId( -1L );
        final ImmutableSet.Builder<ThemeAttribute> elementBuilder = ImmutableSet.builder();
        // The legacy model has no global highlight color; it is carried as the notification
        // count color.
        elementBuilder.add( new ThemeAttribute( themeId, theme.getGlobalHighlightColor(),
                ThemeAttributeType.HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR ) );
        // Each app color goes under the background color attribute of the app with the same
        // short id; apps the legacy model does not know are left out.
        theme.getAppColors().forEach( ( app, appColor ) -> {
            for ( final de.braretix.onx.appswitcher.shared.model.CoreApp legacyApp
                    : de.braretix.onx.appswitcher.shared.model.CoreApp.values() ) {
                if ( legacyApp.getSimpleName().equals( app.asShortId() ) ) {
                    elementBuilder.add( new ThemeAttribute( themeId, appColor, legacyApp.getThemeAttributeType() ) );
                    break;
                }
            }
        } );
        return new de.braretix.onx.design.shared.model.Theme( themeId, null, elementBuilder.build() );
    }
}
