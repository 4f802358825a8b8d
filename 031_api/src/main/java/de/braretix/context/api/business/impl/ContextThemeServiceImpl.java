/*
 * Builds the ContextTheme handed to clients, which holds per-app colors and icon URLs plus a small
 * map of global attributes. getTheme picks a path by tenant. With a tenant, it assembles the theme
 * from the tenant design theme, the tenant record and the user's available app configs. Without
 * one, it passes the default design theme through convertDesignTheme. The two paths key apps
 * differently (core simple name or stripped app id string, versus AppId.getId) and take colors
 * from different sources. Both collect into ImmutableMap builders, so a null value or a duplicate
 * key throws.
 */
package de.braretix.context.api.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.context.api.business.ContextThemeService;
import de.braretix.context.api.model.ContextAppThemeAttributes;
import de.braretix.context.api.model.ContextTheme;
import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.JustAppType;
import de.braretix.onx.appswitcher.model.UserAppConfig;
import de.braretix.onx.appswitcher.model.UserCoreAppConfig;
import de.braretix.onx.appswitcher.model.UserExternalAppConfig;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.design.business.ThemeService;
import de.braretix.onx.design.shared.DefaultThemeAttributeValueFactory;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ContextThemeServiceImpl implements ContextThemeService
{
  /**
   * Attribute types copied from a design theme into the global map by
   * convertGlobalThemeAttributes; iteration follows the set's insertion order.
   */
  private static final ImmutableSet<ThemeAttributeType> GLOBAL_THEME_ATTRIBUTE_TYPES =
      ImmutableSet.of(
          ThemeAttributeType.HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR,
          ThemeAttributeType.BRAND_LOGO);
  /**
   * Opening of a CSS url() value; every icon URL built here is closed with "')".
   */
  private static final String URL_PREFIX = "url('";

  private final AppConfigService _appConfigService;
  /**
   * Supplies the default design theme for contexts without a tenant, while _themeService supplies
   * per-tenant themes.
   */
  private final ThemeService _deprecatedThemeService;
  private final de.braretix.onx.tenantdesign.ThemeService _themeService;
  private final TenantService _tenantService;
  private final Settings _settings;

  @Autowired
  public ContextThemeServiceImpl(
      final de.braretix.onx.tenantdesign.ThemeService pTenantThemeService,
      final AppConfigService pAppConfigService,
      final ThemeService pThemeService,
      final TenantService pTenantService,
      final Settings pSettings)
  {
    _themeService = pTenantThemeService;
    _appConfigService = pAppConfigService;
    _deprecatedThemeService = pThemeService;
    _tenantService = pTenantService;
    _settings = pSettings;
  }

  @Override
  @Nonnull
  public ContextTheme getTheme(final AuthorizationContext pCtx)
  {
    final Optional<TenantId> tenantId = pCtx.getOptionalTenantId();
    // orElse receives an already evaluated argument, so getDefaultTheme and its app config lookup
    // run on every call; that result is returned only when the context has no tenant id.
    return tenantId.map(id -> getTenantTheme(pCtx, id))
        .orElse(getDefaultTheme(pCtx));
  }

  private ContextTheme getDefaultTheme(final AuthorizationContext pAuthCtx)
  {
    final Theme defaultTheme = _deprecatedThemeService.getDefaultTheme();
    return convertDesignTheme(defaultTheme,
        _appConfigService.getAvailableAppConfigs(pAuthCtx));
  }

  /**
   * The returned theme has a null id, app entries from the user's available apps and tenant
   * attributes; it throws NoSuchElementException when the tenant id has no tenant record.
   */
  private ContextTheme getTenantTheme(final AuthorizationContext pAuthCtx,
      final TenantId pTenantId)
  {
    final de.braretix.onx.tenantdesign.model.Theme theme =
        _themeService.getTheme(pTenantId);

    final ImmutableMap<String, String> tenantThemeAttributes =
        buildTenantThemeAttributes(pTenantId, theme);
    final ImmutableMap<String, ContextAppThemeAttributes> appThemeAttributes =
        buildAppThemeAttributes(pAuthCtx, theme);
    return new ContextTheme(null, appThemeAttributes, tenantThemeAttributes);
  }

  @Nonnull
  private ImmutableMap<String, ContextAppThemeAttributes>
      buildAppThemeAttributes(
          final AuthorizationContext pAuthCtx,
          final de.braretix.onx.tenantdesign.model.Theme theme)
  {
    final ImmutableList<UserAppConfig> availableApps =
        _appConfigService.getAvailableAppConfigs(pAuthCtx);

    final ImmutableMap.Builder<String, ContextAppThemeAttributes>
        appThemeAttributes = ImmutableMap.builder();
    // Core entries go in before external ones; build throws IllegalArgumentException if an
    // external key equals a core app's simple name.
    appThemeAttributes.putAll(coreAppsWithColorsAndIcons(theme, availableApps));
    appThemeAttributes.putAll(externalAppsWithColorsAndIcons(availableApps));

    return appThemeAttributes.build();
  }

  @Nonnull
  private ImmutableMap<String, String> buildTenantThemeAttributes(
      final TenantId pTenantId,
      final de.braretix.onx.tenantdesign.model.Theme theme)
  {
    final ImmutableMap.Builder<String, String> tenantThemeAttributes =
        ImmutableMap.builder();
    // The notification count color is the tenant's global highlight color; a null color makes put
    // throw NullPointerException.
    tenantThemeAttributes.put(
        ThemeAttributeType.HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR
            .name(),
        theme.getGlobalHighlightColor());

    final String logoId =
        _tenantService.getTenantById(pTenantId).<NoSuchElementException>orElseThrow(() -> {
          throw new NoSuchElementException("No Tenant with TenantId:'"
              + pTenantId + "'!");
        }).getLogoId();
    // A tenant without a logo simply gets no TENANT_LOGO_ID key, since the builder cannot hold
    // null values.
    if (logoId != null)
    {
      tenantThemeAttributes.put("TENANT_LOGO_ID", logoId);
    }

    return tenantThemeAttributes.build();
  }

  /**
   * Starts with the available core apps and their configured colors and icons, then adds a default
   * entry for each CoreApp the user did not get, so every CoreApp simple name ends up as a key.
   */
  private ImmutableMap<String, ContextAppThemeAttributes>
      coreAppsWithColorsAndIcons(
          final de.braretix.onx.tenantdesign.model.Theme theme,
          final ImmutableList<UserAppConfig> availableApps)
  {
    final ImmutableMap.Builder<String, ContextAppThemeAttributes>
        appsWithColorsAndIcons =
            setAppsWithColorsAndIconsFromAda(theme.getAppColors(),
                availableApps);

    // build() here only reads the keys collected so far; it does not reset the builder, so the
    // final build below holds both sets, and because the defaults cover only missing names no key
    // repeats.
    appsWithColorsAndIcons
        .putAll(addDefaultColorsForMissingCoreApps(appsWithColorsAndIcons.build()
            .keySet()));

    return appsWithColorsAndIcons.build();
  }

  @Nonnull
  private Map<String, ContextAppThemeAttributes>
      addDefaultColorsForMissingCoreApps(
          final Set<String> appIds)
  {
    final Map<String, ContextAppThemeAttributes> missingApps = new HashMap<>();
    // For example, if only one core app is available, every other CoreApp value is added here with
    // its default color as both home screen and app color and an empty icon URL.
    Arrays.stream(CoreApp.values())
        .forEach(
            coreApp -> {

              if (appIds.stream()
                  .noneMatch(appId -> appId.equals(coreApp.getSimpleName())))
              {
                // The default comes from the app's theme attribute type via
                // DefaultThemeAttributeValueFactory, and toJavaUtil turns the Guava Optional into
                // a java.util one; a type without a default aborts the whole theme with
                // NoSuchElementException.
                final String defaultColor = coreApp.getThemeAttributeType()
                    .accept(DefaultThemeAttributeValueFactory.INSTANCE)
                    .toJavaUtil()
                    .orElseThrow(
                        () -> new NoSuchElementException(
                            "No APP_COLOR for app: '" + coreApp + "'!"));
                missingApps.put(coreApp.getSimpleName(),
                    new ContextAppThemeAttributes(defaultColor, "",
                        defaultColor));
              }

            });
    return missingApps;
  }

  /**
   * Returns the open builder rather than a map so coreAppsWithColorsAndIcons can add defaults to
   * it; only CORE configs are used, each cast to UserCoreAppConfig.
   */
  @Nonnull
  private ImmutableMap.Builder<String, ContextAppThemeAttributes>
      setAppsWithColorsAndIconsFromAda(
          final Map<CoreApp, String> coreAppColors,
          final ImmutableList<UserAppConfig> availableApps)
  {
    final ImmutableMap.Builder<String, ContextAppThemeAttributes>
        appsWithColorsAndIcons = ImmutableMap.builder();
    availableApps.stream()
        .filter(availableApp -> availableApp.getType() == JustAppType.CORE)
        .forEach(app -> {
          final CoreApp coreAppType = ((UserCoreAppConfig)app).getApp();
          final String icon = app.getIcon();

          final String iconUrl;
          // A non-null icon must start with the nine-character DOCUMENT, prefix, because substring
          // drops those characters unchecked and a shorter icon throws
          // StringIndexOutOfBoundsException; for example DOCUMENT,abc gives
          // url('/drive/api/documents/abc/download?withCache=true&view=true').
          if (icon != null)
          {
            // the icon references a document; strip the "DOCUMENT," prefix to get its id
            iconUrl = URL_PREFIX + "/drive/api/documents/"
                + icon.substring("DOCUMENT,".length())
                + "/download?withCache=true&view=true" + "')";
          }
          else
          {
            // Without an uploaded icon, the config's default icon URL is wrapped in url('...').
            iconUrl =
                (URL_PREFIX + ((UserCoreAppConfig)app).getIconDefaultUrl()
                    + "')");
          }
          final String appHomeScreenColor = app.getHomeScreenAppColor();
          final String homeScreenColor;
          // A user-set home screen color takes precedence; otherwise the tenant theme's per-app
          // color is used, which is null when the theme's map has no entry for this app.
          if (appHomeScreenColor != null)
          {
            homeScreenColor = appHomeScreenColor;
          }
          else
          {
            homeScreenColor = coreAppColors.get(coreAppType);
          }
          // The key is the CoreApp simple name, so two configs for the same CoreApp make build
          // throw on a duplicate key.
          appsWithColorsAndIcons
              .put(coreAppType.getSimpleName(),
                  new ContextAppThemeAttributes(homeScreenColor, iconUrl,
                      ((UserCoreAppConfig)app).getAppColor()));
        });
    return appsWithColorsAndIcons;
  }

  /**
   * External apps follow the same document-or-default icon rule as core apps, keep their own home
   * screen color and get a null app color.
   */
  private ImmutableMap<String, ContextAppThemeAttributes>
      externalAppsWithColorsAndIcons(
      final ImmutableList<UserAppConfig> availableApps)
  {
    final List<UserExternalAppConfig> externalApps =
        availableApps.stream()
            .filter(app -> app.getType() == JustAppType.EXTERNAL)
            .map(UserExternalAppConfig.class::cast)
            .collect(Collectors.toList());

    final ImmutableMap.Builder<String, ContextAppThemeAttributes>
        appsWithColorsAndIcons = ImmutableMap.builder();
    for (final UserExternalAppConfig externalApp : externalApps)
    {
      final String icon = externalApp.getIcon();

      final String iconUrl;
      if (icon != null)
      {
        iconUrl = URL_PREFIX + "/drive/api/documents/"
            + icon.substring("DOCUMENT,".length())
            + "/download?withCache=true&view=true" + "')";
      }
      else
      {
        iconUrl = (URL_PREFIX + externalApp.getIconDefaultUrl() + "')");
      }

      // The key is the AppId string with every APP, substring removed; for example, a toString of
      // APP,42 becomes 42.
      appsWithColorsAndIcons.put(externalApp.getAppId().toString().replace("APP,", ""),
          new ContextAppThemeAttributes(externalApp.getHomeScreenAppColor(),
              iconUrl, null));
    }
    return appsWithColorsAndIcons.build();
  }

  /**
   * Unlike the tenant path, which passes null, this path keeps the design theme's id in the
   * result.
   */
  @Override
  public ContextTheme convertDesignTheme(
      final Theme theme,
      final Iterable<UserAppConfig> availableAppConfigs)
  {
    final ImmutableMap<String, ContextAppThemeAttributes> appThemeAttributes =
        convertAppThemeAttributes(theme, availableAppConfigs);
    final ImmutableMap<String, String> globalThemeAttributes =
        convertGlobalThemeAttributes(theme);
    return new ContextTheme(theme.getId(), appThemeAttributes,
        globalThemeAttributes);
  }

  @Nonnull
  private ImmutableMap<String, ContextAppThemeAttributes>
      convertAppThemeAttributes(
          final Theme theme,
          final Iterable<UserAppConfig> availableAppConfigs)
  {
    final ImmutableMap.Builder<String, ContextAppThemeAttributes>
        appThemeAttributes = ImmutableMap.builder();
    // One visitor serves every app, since it holds only the theme and no per-app state.
    final AppThemeAttributesVisitor visitor =
        new AppThemeAttributesVisitor(theme);
    for (final UserAppConfig app : availableAppConfigs)
    {
      // Keys are AppId.getId values, so duplicate ids in the input make build throw.
      appThemeAttributes.put(app.getAppId().getId(), app.visit(visitor));
    }
    return appThemeAttributes.build();
  }

  @Nonnull
  private ImmutableMap<String, String> convertGlobalThemeAttributes(
      final Theme theme)
  {
    final ImmutableMap.Builder<String, String> globalThemeAttributes =
        ImmutableMap.builder();
    // An attribute is copied only when the theme has it and its value is non-null, so the map
    // holds zero to two entries keyed by attribute type name.
    for (final ThemeAttributeType themeAttributeType : GLOBAL_THEME_ATTRIBUTE_TYPES)
    {
      final ThemeAttribute themeAttribute =
          theme.getAttribute(themeAttributeType);
      if (themeAttribute != null)
      {
        final String value = themeAttribute.getValue();
        if (value != null)
        {
          globalThemeAttributes.put(themeAttribute.getAttributeType().name(),
              value);
        }
      }
    }
    return globalThemeAttributes.build();
  }

  /**
   * Takes a core app's color from the design theme and an external app's color from its own
   * config.
   */
  private static final class AppColorVisitor
      implements
        UserAppConfig.Visitor<String>
  {
    private final Theme _designTheme;

    @ParametersAreNonnullByDefault
    public AppColorVisitor(final Theme pDesignTheme)
    {
      _designTheme = pDesignTheme;
    }

    @Override
    public String visitCoreApp(final UserCoreAppConfig pApp)
    {
      // Falls back to #000 both when the theme lacks the attribute and when its value is null,
      // since map turns a null value into an empty Optional.
      return Optional.ofNullable(
          _designTheme.getAttribute(pApp.getThemeAttributeType()))
          .map(ThemeAttribute::getValue)
          .orElse("#000");
    }

    @Override
    public String visitExternalApp(final UserExternalAppConfig pExternalApp)
    {
      return pExternalApp.getHomeScreenAppColor();
    }
  }

  /**
   * Wraps ImageUrlUtil logo URLs in url('...'), looked up by app id for core apps and by the icon
   * field for external apps.
   */
  private static final class AppIconVisitor
      implements
        UserAppConfig.Visitor<String>
  {
    @Override
    public String visitCoreApp(final UserCoreAppConfig pApp)
    {
      return URL_PREFIX
          + ImageUrlUtil.getAppSwitcherLogoUrl(pApp.getAppId().getId()) + "')";
    }

    @Override
    public String visitExternalApp(final UserExternalAppConfig pApp)
    {
      return URL_PREFIX
          + ImageUrlUtil.getCustomAppSwitcherLogoUrl(pApp.getIcon()) + "')";
    }
  }

  /**
   * Combines the color and icon visitors into one ContextAppThemeAttributes per app.
   */
  private static final class AppThemeAttributesVisitor
      implements
        UserAppConfig.Visitor<ContextAppThemeAttributes>
  {
    private final AppColorVisitor _color;
    private final AppIconVisitor _icon;

    @ParametersAreNonnullByDefault
    public AppThemeAttributesVisitor(final Theme pDesignTheme)
    {
      _color = new AppColorVisitor(pDesignTheme);
      _icon = new AppIconVisitor();
    }

    @Override
    public ContextAppThemeAttributes visitCoreApp(final UserCoreAppConfig pApp)
    {
      // Core apps use the theme color for both the first and the third field, computing it twice.
      return new ContextAppThemeAttributes(_color.visitCoreApp(pApp),
          _icon.visitCoreApp(pApp), _color.visitCoreApp(pApp));
    }

    @Override
    public ContextAppThemeAttributes visitExternalApp(
        final UserExternalAppConfig pApp)
    {
      // External apps carry no app color, so the third field is null.
      return new ContextAppThemeAttributes(_color.visitExternalApp(pApp),
          _icon.visitExternalApp(pApp), null);
    }
  }
}
