/*
 * Assembles the ContextTheme for a request from two parts. The tenant attributes are the global
 * highlight colour and, when set, the logo id. The per-app attributes are the home screen colour,
 * icon URL and app colour for every app available to the caller. The tenant id comes from the
 * current request, otherwise from the authorization context, and without either the result is
 * null. Core apps are keyed by short id and external apps by their app id with APP, removed, and
 * both are merged into one map.
 */
package de.braretix.api.context.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.api.context.business.ContextThemeService;
import de.braretix.api.context.model.ContextAppThemeAttributes;
import de.braretix.api.context.model.ContextTheme;
import de.braretix.onx.appswitcher.business.AvailableAppConfigService;
import de.braretix.onx.appswitcher.model.JustAppType;
import de.braretix.onx.appswitcher.model.UserAppConfig;
import de.braretix.onx.appswitcher.model.UserCoreAppConfig;
import de.braretix.onx.appswitcher.model.UserExternalAppConfig;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.rest.business.CurrentRequest;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenantdesign.ThemeService;
import de.braretix.onx.tenantdesign.model.Theme;
import de.braretix.permission.client.model.CoreApp;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ContextThemeServiceImpl implements ContextThemeService {

  private final AvailableAppConfigService _appConfigService;
  private final ThemeService _themeService;
  private final TenantService _tenantService;
  private final CurrentRequest _currentRequest;

  @Autowired
  public ContextThemeServiceImpl(
      ThemeService tenantThemeService,
      AvailableAppConfigService appConfigService,
      TenantService tenantService,
      CurrentRequest currentRequest) {
    _themeService = tenantThemeService;
    _appConfigService = appConfigService;
    _tenantService = tenantService;
    _currentRequest = currentRequest;
  }

  @Override
  public ContextTheme getTheme(AuthorizationContext authorizationContext) {
    // The request's tenant wins. For example, a null request tenant with context tenant T gives T.
    Optional<TenantId> optionalTenantId =
        Optional.ofNullable(_currentRequest.getTenantId()).or(authorizationContext::getOptionalTenantId);
    // Returns null rather than an empty theme when no tenant can be determined.
    return optionalTenantId.map(id -> getTenantTheme(authorizationContext, id)).orElse(null);
  }

  private ContextTheme getTenantTheme(
      AuthorizationContext authorizationContext, TenantId tenantId) {
    Theme theme = _themeService.getTheme(tenantId);
    ImmutableMap<String, String> tenantThemeAttributes =
        buildTenantThemeAttributes(tenantId, Objects.requireNonNull(theme));
    ImmutableMap<String, ContextAppThemeAttributes> appThemeAttributes =
        buildAppThemeAttributes(authorizationContext);
    return new ContextTheme(appThemeAttributes, tenantThemeAttributes);
  }

  private ImmutableMap<String, ContextAppThemeAttributes> buildAppThemeAttributes(
      AuthorizationContext authorizationContext) {
    ImmutableList<UserAppConfig> availableApps =
        _appConfigService.getAvailableAppConfigs(authorizationContext);
    ImmutableMap.Builder<String, ContextAppThemeAttributes> appThemeAttributes =
        ImmutableMap.builder();
    // Guava's ImmutableMap.Builder.build throws IllegalArgumentException on duplicate keys. A core
    // short id equal to a stripped external app id would therefore make the whole theme fail.
    appThemeAttributes.putAll(coreAppsWithColorsAndIcons(availableApps));
    appThemeAttributes.putAll(externalAppsWithColorsAndIcons(availableApps));
    return appThemeAttributes.build();
  }

  private ImmutableMap<String, String> buildTenantThemeAttributes(TenantId tenantId, Theme theme) {
    ImmutableMap.Builder<String, String> tenantThemeAttributes = ImmutableMap.builder();
    tenantThemeAttributes.put(
        "HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR", theme.getGlobalHighlightColor());
    // A tenant id that matches no tenant throws NoSuchElementException. A tenant without a logo
    // simply omits TENANT_LOGO_ID.
    String logoId =
        _tenantService
            .getTenantById(tenantId)
            .orElseThrow(() -> new NoSuchElementException("No Tenant with TenantId:'" + tenantId + "'!"))
            .getLogoId();

    if (logoId != null) {
      tenantThemeAttributes.put("TENANT_LOGO_ID", logoId);
    }
    return tenantThemeAttributes.build();
  }

  private ImmutableMap<String, ContextAppThemeAttributes> coreAppsWithColorsAndIcons(
      ImmutableList<UserAppConfig> availableApps) {
    ImmutableMap.Builder<String, ContextAppThemeAttributes> appsWithColorsAndIcons =
        setAppsWithColorsAndIconsFromAda(availableApps);
    return appsWithColorsAndIcons.build();
  }

  /**
   * Returns the builder unbuilt; coreAppsWithColorsAndIcons calls build on it.
   */
  private ImmutableMap.Builder<String, ContextAppThemeAttributes> setAppsWithColorsAndIconsFromAda(
      ImmutableList<UserAppConfig> availableApps) {
    ImmutableMap.Builder<String, ContextAppThemeAttributes> appsWithColorsAndIcons =
        ImmutableMap.builder();
    availableApps.stream()
        .filter(a -> a.getType() == JustAppType.CORE)
        .forEach(
            app -> {
              // The cast assumes every app of type CORE is a UserCoreAppConfig; any other class
              // would throw ClassCastException.
              CoreApp coreAppType = ((UserCoreAppConfig) app).getApp();
              String icon = app.getIcon();
              // A custom icon becomes a drive preview path with every DOCUMENT, occurrence
              // removed, so DOCUMENT,abc becomes /drive/api/previews/image/abc. Without a custom
              // icon, the app's default icon URL is used.
              String iconUrl =
                  icon != null
                      ? "/drive/api/previews/image/" + icon.replace("DOCUMENT,", "")
                      : ((UserCoreAppConfig) app).getIconDefaultUrl();
              String appHomeScreenColor = app.getHomeScreenAppColor();
              // Keyed by the core app's short id, with the core app colour as the third attribute.
              appsWithColorsAndIcons.put(
                  coreAppType.asShortId(),
                  new ContextAppThemeAttributes(
                      appHomeScreenColor,
                      iconUrl,
                      ((UserCoreAppConfig) app).getAppColor()));
            });
    return appsWithColorsAndIcons;
  }

  private ImmutableMap<String, ContextAppThemeAttributes> externalAppsWithColorsAndIcons(
      ImmutableList<UserAppConfig> availableApps) {
    // Like the core branch, the cast assumes every app of type EXTERNAL is a
    // UserExternalAppConfig.
    List<UserExternalAppConfig> externalApps =
        availableApps.stream()
            .filter(app -> app.getType() == JustAppType.EXTERNAL)
            .map(UserExternalAppConfig.class::cast)
            .toList();
    ImmutableMap.Builder<String, ContextAppThemeAttributes> appsWithColorsAndIcons =
        ImmutableMap.builder();
    for (UserExternalAppConfig externalApp : externalApps) {
      String icon = externalApp.getIcon();
      String iconUrl =
          icon != null
              ? "/drive/api/previews/image/" + icon.replace("DOCUMENT,", "")
              : externalApp.getIconDefaultUrl();
      // The key is the app id's string form with APP, removed. External apps have no app colour,
      // so null is passed.
      appsWithColorsAndIcons.put(
          externalApp.getAppId().toString().replace("APP,", ""),
          new ContextAppThemeAttributes(
              externalApp.getHomeScreenAppColor(), iconUrl, null));
    }
    return appsWithColorsAndIcons.build();
  }
}
