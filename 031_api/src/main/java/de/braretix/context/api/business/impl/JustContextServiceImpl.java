/*
 * Builds the per-request context object a client receives: the caller's locale, user and tenant,
 * the server version, upload limit, theme and several feature flags. getContext reads the tenant
 * id from the authorization context and uses it to look up tenant data, translation and AI
 * settings. All collaborators and the Teams flag are injected once through the constructor and
 * only read afterwards, so the service keeps no per-request state.
 */
package de.braretix.context.api.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableMap;

import de.braretix.context.api.business.ContextThemeService;
import de.braretix.context.api.business.JustContextService;
import de.braretix.context.api.model.ContextTheme;
import de.braretix.context.api.model.JustContext;
import de.braretix.onx.ai.kafka.KafkaTenantAiSettingsConsumer;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;
import de.braretix.onx.translation.business.TranslationService;
import de.braretix.onx.translation.model.TranslationLanguage;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.unit.DataSize;

@Service
public class JustContextServiceImpl implements JustContextService {

  private final Settings _settings;
  private final JucoServerVersionService _jucoServerVersionService;
  private final TenantService _tenantService;
  private final TranslationService _translationService;
  /**
   * Read from the microsoftTeamsEnabled property at construction and passed through unchanged into
   * every context.
   */
  private final Boolean _microsoftTeamsEnabled;
  private final PersonSettingService _personSettingService;
  private final KafkaTenantAiSettingsConsumer _kafkaTenantAiSettingsConsumer;
  private final ContextThemeService _contextThemeService;

  @Autowired
  public JustContextServiceImpl(
      final Settings settings,
      final JucoServerVersionService jucoServerVersionService,
      final TenantService tenantService,
      final TranslationService translationService,
      final PersonSettingService personSettingService,
      @Value("${microsoftTeamsEnabled}")
      final Boolean microsoftTeamsEnabled,
      final KafkaTenantAiSettingsConsumer kafkaTenantAiSettingsConsumer,
      final ContextThemeService contextThemeService
  ) {
    this._settings = settings;
    this._jucoServerVersionService = jucoServerVersionService;
    this._tenantService = tenantService;
    this._translationService = translationService;
    this._microsoftTeamsEnabled = microsoftTeamsEnabled;
    this._personSettingService = personSettingService;
    this._kafkaTenantAiSettingsConsumer = kafkaTenantAiSettingsConsumer;
    this._contextThemeService = contextThemeService;
  }

  @Override
  public JustContext getContext(final AuthorizationContext authContext) {
    final Optional<TenantId> tenantId = authContext.getOptionalTenantId();
    // The tenant stays empty both when the caller has no tenant id and when the lookup finds none,
    // so tenantName is then null.
    final Optional<Tenant> tenant = tenantId.flatMap(this._tenantService::getTenantById);
    final String tenantName = tenant.map(Tenant::getName).orElse(null);

    // Filtering the Optional makes the flag false without calling the translation service when
    // there is no tenant id.
    final boolean translationEnabled = tenantId.filter(this._translationService::isTranslationEnabled).isPresent();
    // The user's language is looked up only when translation is enabled. It is null both when
    // translation is off and when the user has no stored setting.
    final TranslationLanguage translationLanguage = translationEnabled
        ? this._personSettingService.getTranslationLanguage(authContext.getUserId()).orElse(null)
        : null;
    // Spring's DataSize parses sizes such as "10MB" with binary units, giving 10 * 1024 * 1024 =
    // 10485760 bytes; a value with no unit is read as bytes.
    final long maxUploadFileSize = DataSize.parse(this._settings.driveUploadMaxFileSize().getStringValue()).toBytes();
    // Same pattern as the translation flag: no tenant id means false.
    final boolean tenantHasAiSettingsEnabled = tenantId.filter(this._kafkaTenantAiSettingsConsumer::tenantAiSettingsEnabled).isPresent();

    final ContextTheme contextTheme = this._contextThemeService.getTheme(authContext);

    // Arguments are positional and must follow the JustContext constructor's order. The admin flag
    // comes from a live permission check on the caller.
    return new JustContext(authContext.getLocale(), authContext.getUserId(),
        this._jucoServerVersionService.getCurrentVersion(), tenantId.orElse(null),
        tenantName, this.getFeatureToggles(), this._microsoftTeamsEnabled, translationEnabled,
        translationLanguage, this._settings.getDefaultSiteTitle(), maxUploadFileSize,
        tenantHasAiSettingsEnabled, authContext.may(StaticAction.ADMIN_SYSTEM_ADMINISTRATION),
        contextTheme);
  }

  private ImmutableMap<String, Boolean> getFeatureToggles() {
    return ImmutableMap.<String, Boolean>builder()
        .build();
  }
}
