/*
 * Builds a tenant's theme from its stored theme attributes: a global highlight color, the tenant's
 * logo id, and one color for each core app that the settings leave enabled. An app with no stored
 * color gets its attribute type's default value. getLegacyTheme converts that theme into the
 * legacy theme model. It returns the legacy service's default theme when no tenant id is given or
 * the tenant has no stored attributes. Writes go straight to the tenant theme DAO. Reads combine
 * that DAO, the tenant DAO for the logo, and two settings flags.
 */
package de.braretix.onx.tenantdesign;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.design.shared.DefaultThemeAttributeValueFactory;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.ThemeId;
import de.braretix.onx.tenant.integration.persistence.TenantDAO;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;
import de.braretix.onx.tenantdesign.model.TenantThemeAttribute;
import de.braretix.onx.tenantdesign.model.Theme;
import de.braretix.onx.tenantdesign.persistence.TenantThemeDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service to manage tenant themes.
 */
@Service
@ParametersAreNonnullByDefault
public class ThemeService {

    private final TenantDAO _tenantDAO;
    /**
     * Used only to supply the default theme in getLegacyTheme.
     */
    private final de.braretix.onx.design.business.ThemeService _legacyThemeService;
    private final TenantThemeDao _tenantThemeDao;
    /**
     * Its list-app and page-app flags decide whether TASKS and SOCIAL appear in a built theme.
     */
    private final Settings _settings;

    @Autowired
    public ThemeService( TenantDAO tenantDao,
                         TenantThemeDao tenantThemeDao,
                         de.braretix.onx.design.business.ThemeService legacyThemeService,
                         Settings settings ) {
        _tenantDAO = tenantDao;
        _tenantThemeDao = tenantThemeDao;
        _legacyThemeService = legacyThemeService;
        _settings = settings;
    }


    /**
     * Returns the concrete theme to be applied for the given tenant,
     * or null if there's no specific theme for that tenant.
     */
    @CheckForNull
    public Theme getTheme(TenantId tenantId) {
        final List<TenantThemeAttribute> tenantThemeAttributes = _tenantThemeDao.getTenantThemeAttributes(tenantId);

        // An empty attribute list is the only case that yields null and so lets the legacy path
        // fall back to the default theme.
        if (tenantThemeAttributes.isEmpty()) {
            return null;
        }

        // An unknown tenant or a tenant without a logo both give a null logo id rather than an
        // error.
        final String logoId = _tenantDAO.get(tenantId)
                                        .map(Tenant::getLogoId)
                                        .orElse(null);
        // Having attributes is not enough: if none is named GLOBAL_HIGHLIGHT_COLOR, this throws
        // NoSuchElementException. A tenant that stores only app colors therefore fails here
        // instead of falling back. If the DAO returns duplicates, the first in list order wins.
        final String globalHighlightColor = tenantThemeAttributes.stream()
                                                                 .filter(themeValue -> themeValue.getThemeAttribute()
                                                                                                 .equals("GLOBAL_HIGHLIGHT_COLOR"))
                                                                 .findFirst()
                                                                 .orElseThrow(() -> new NoSuchElementException(
                                                                         "No GLOBAL_HIGHLIGHT_COLOR for "
                                                                         + "tenantId: '"
                                                                         + tenantId
                                                                         + "'!"))
                                                                 .getThemeValue();
        final Map<CoreApp, String> appColors = new HashMap<>();

        // Copied into an ArrayList because the list from List.of is immutable, and removeIf on it
        // would throw UnsupportedOperationException.
        var apps = new ArrayList<>(List.of(CoreApp.values()));
        // A removed app gets no entry in appColors, so toLegacy later emits no attribute for it
        // either.
        apps.removeIf(app -> !_settings.isListAppEnabled() && app == CoreApp.TASKS);
        apps.removeIf(app -> !_settings.isPageAppEnabled() && app == CoreApp.SOCIAL);

        for (final var app : apps) {
            // An app matches APP_COLOR_ plus its enum name, for example APP_COLOR_TASKS.
            // CONVERSATIONS also accepts APP_COLOR_CHAT, and SOCIAL also accepts
            // APP_COLOR_CONNECT. Because && binds tighter than ||, each alias applies only to its
            // own app. When both names are stored, whichever comes first in the DAO list is used.
            final var themeAttribute = tenantThemeAttributes.stream()
                                                            .filter(themeValue -> themeValue.getThemeAttribute()
                                                                                            .equals("APP_COLOR_"
                                                                                                    + app.name())
                                                                                  || app.equals(CoreApp.CONVERSATIONS)
                                                                                     && themeValue.getThemeAttribute()
                                                                                                  .equals("APP_COLOR_CHAT")
                                                                                  || (app.equals(CoreApp.SOCIAL)
                                                                                      && themeValue.getThemeAttribute()
                                                                                                   .equals(
                                                                                                           "APP_COLOR_CONNECT")))
                                                            .findFirst();

            final String appColor;
            if (themeAttribute.isPresent()) {
                appColor = themeAttribute.get().getThemeValue();
            } else {
                // Fallback is the default value for the app's attribute type, obtained through the
                // default value visitor. If that type has no default, this throws and the whole
                // theme fails.
                appColor = app.getThemeAttributeType()
                              .accept(DefaultThemeAttributeValueFactory.INSTANCE)
                              .toJavaUtil()
                              .orElseThrow(() -> new NoSuchElementException("No APP_COLOR for "
                                                                            + "app: '"
                                                                            + app
                                                                            + "'!"));
            }
            appColors.put(app, appColor);
        }
        return new Theme(tenantId, globalHighlightColor, logoId, appColors);
    }


    /**
     * Returns the legacy theme.
     *
     * @param tenantId the tenant id to get the theme for.
     *                 If this is null or there's no tenant specific theme for this tenantId, the default theme will be returned.
     *
     * @return the concrete legacy theme to be applied for the given tenant id.
     */
    @Nonnull
    @Deprecated
    public de.braretix.onx.design.shared.model.Theme getLegacyTheme( @Nullable TenantId tenantId ) {
        if (tenantId != null) {
            final var theme = getTheme(tenantId);
            // getTheme may still throw when the highlight color is missing; that exception passes
            // through here rather than falling back.
            if (theme == null) {
                // No tenant theme found. Fall back to default.
                return _legacyThemeService.getDefaultTheme();
            } else {
                return toLegacy(theme);
            }
        } else {
            return _legacyThemeService.getDefaultTheme();
        }
    }


    /**
     * Create or update the attribute with the given value for a tenant theme.
     * You can create tenant themes here.
     *
     * @param tenantId the tenant id
     * @param themeAttribute the theme attribute to be created/updated
     * @param themeValue value for the attribute
     */
    public void upsertTenantThemeAttribute( TenantId tenantId, String themeAttribute, String themeValue ) {
        // No check on the attribute name here. getTheme reads back only GLOBAL_HIGHLIGHT_COLOR and
        // the APP_COLOR_ names, so other names are stored but never used.
        _tenantThemeDao.upsertTenantThemeAttribute(tenantId, themeAttribute, themeValue);
    }


    @Nonnull
    private de.braretix.onx.design.shared.model.Theme toLegacy( Theme theme ) {
        // One fixed id of -1 is shared by the legacy theme and every attribute placed in it.
        final ThemeId themeId = new ThemeId(-1L);
        final ImmutableSet.Builder<ThemeAttribute> elementBuilder = ImmutableSet.builder();

        // The global highlight color is carried over as the horizontal navigation notification
        // count color.
        elementBuilder.add(new ThemeAttribute(themeId,
                                              theme.getGlobalHighlightColor(),
                                              ThemeAttributeType.HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR));

        // Each app color becomes one attribute keyed by that app's attribute type. Apps filtered
        // out by settings contribute nothing.
        theme.getAppColors()
             .forEach((app, appColorValue) -> {
                 elementBuilder.add(new ThemeAttribute(themeId,
                                                       appColorValue,
                                                       app.getThemeAttributeType()));
             });


        return new de.braretix.onx.design.shared.model.Theme(themeId,
                                                                 null,
                                                                 elementBuilder.build());
    }

}
