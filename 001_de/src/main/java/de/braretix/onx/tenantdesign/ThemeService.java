/*
 * Builds a tenant's theme from the name/value attribute rows stored for that tenant, and converts
 * it to the older theme model. getTheme reads all rows from the DAO, picks the global highlight
 * color and one color per CoreApp by attribute name, and adds the tenant's logo id from the tenant
 * service. getLegacyTheme reuses getTheme and maps the result through toLegacy. Writes go straight
 * to the DAO through upsertTenantThemeAttribute.
 */
package de.braretix.onx.tenantdesign;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.ThemeId;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;
import de.braretix.onx.tenantdesign.model.TenantThemeAttribute;
import de.braretix.onx.tenantdesign.model.Theme;
import de.braretix.onx.tenantdesign.persistence.TenantThemeDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ThemeService {
  private final TenantService _tenantService;
  private final TenantThemeDao _tenantThemeDao;
  /**
   * Used only to supply the default theme when getLegacyTheme receives no tenant.
   */
  private final de.braretix.onx.design.business.ThemeService _legacyThemeService;

  @Autowired
  public ThemeService(
    final TenantService tenantService,
    final TenantThemeDao tenantThemeDao,
    final de.braretix.onx.design.business.ThemeService legacyThemeService
  ) {
    _tenantService = tenantService;
    _tenantThemeDao = tenantThemeDao;
    _legacyThemeService = legacyThemeService;
  }

  @Nonnull
  public Theme getTheme(final TenantId tenantId) {
    final List<TenantThemeAttribute> tenantThemeAttributes = _tenantThemeDao.getTenantThemeAttributes(tenantId);
    // A tenant with no rows at all is reported as having no theme rather than getting a partial
    // one.
    if (tenantThemeAttributes.isEmpty()) {
      throw new NoSuchElementException("No Theme for tenantId: '" + tenantId + "'!");
    }
    // The logo is optional: an unknown tenant, or one without a logo, yields a null logo id rather
    // than an error.
    String logoId = _tenantService.getTenantById(tenantId)
        .map(Tenant::getLogoId)
        .orElse(null);
    // Rows are matched by exact attribute name; when several rows share the name, the first in DAO
    // order wins.
    final String globalHighlightColor = tenantThemeAttributes.stream()
      .filter(tenantThemeAttribute -> tenantThemeAttribute.getThemeAttribute().equals("GLOBAL_HIGHLIGHT_COLOR"))
      .findFirst()
      .orElseThrow(() -> new NoSuchElementException("No GLOBAL_HIGHLIGHT_COLOR for tenantId: '" + tenantId + "'!"))
      .getThemeValue();
    final Map<CoreApp, String> appColors = new HashMap<>();
    // Every CoreApp value must resolve to a color or the whole lookup throws, so adding an app
    // constant requires a matching row for each tenant. Besides APP_COLOR_<name>, CONVERSATIONS
    // also accepts APP_COLOR_CHAT, SOCIAL accepts APP_COLOR_CONNECT and ARCHIVED_NEWS accepts
    // APP_COLOR_NEWS; whichever matching row comes first is used.
    for (final CoreApp app : CoreApp.values()) {
      final String appColor = tenantThemeAttributes.stream()
          .filter(tenantThemeAttribute ->
            tenantThemeAttribute.getThemeAttribute().equals("APP_COLOR_" + app.name()) ||
              (app.equals(CoreApp.CONVERSATIONS) && tenantThemeAttribute.getThemeAttribute().equals("APP_COLOR_CHAT")) ||
              (app.equals(CoreApp.SOCIAL) && tenantThemeAttribute.getThemeAttribute().equals("APP_COLOR_CONNECT")) ||
              (app.equals(CoreApp.ARCHIVED_NEWS) && tenantThemeAttribute.getThemeAttribute().equals("APP_COLOR_NEWS")))
          .findFirst()
          .orElseThrow(() -> new NoSuchElementException("No APP_COLOR for app: '" + app + "'!"))
          .getThemeValue();
      appColors.put(app, appColor);
    }
    return new Theme(tenantId, globalHighlightColor, logoId, appColors);
  }

  @Nonnull
  @Deprecated
  public de.braretix.onx.design.shared.model.Theme getLegacyTheme(@Nullable final TenantId tenantId) {
    // A non-null id goes through getTheme, which throws NoSuchElementException when rows are
    // missing; only a null id falls back to the default theme.
    if (tenantId != null ) {
      final Theme theme = getTheme(tenantId);
      return toLegacy(theme);
    }
    return _legacyThemeService.getDefaultTheme();
  }

  public void upsertTenantThemeAttribute(
    final TenantId tenantId,
    final String themeAttribute,
    final String themeValue
  ) {
    // No check of name or value happens here; getTheme later reads only the names it knows.
    _tenantThemeDao.upsertTenantThemeAttribute(tenantId, themeAttribute, themeValue);
  }

  @Nonnull
  private de.braretix.onx.design.shared.model.Theme toLegacy(final Theme theme) {
    // Every produced attribute and the theme itself carry the same fixed id -1.
    final ThemeId themeId = new ThemeId(-1L);
    final ImmutableSet.Builder<ThemeAttribute> elementBuilder = ImmutableSet.builder();
    // The global highlight color becomes the navigation notification count color; each app color
    // is then typed by its app's own theme attribute type.
    elementBuilder.add(new ThemeAttribute(themeId, theme.getGlobalHighlightColor(), ThemeAttributeType.HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR));
    theme.getAppColors().forEach((app, appColorValue) -> elementBuilder.add(new ThemeAttribute(themeId, appColorValue, app.getThemeAttributeType())));
    return new de.braretix.onx.design.shared.model.Theme(themeId, null, elementBuilder.build());
  }
}
