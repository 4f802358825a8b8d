/*
 * Builds the per-request JustContext from the caller's AuthorizationContext together with the
 * version, person-setting, tenant, translation and settings services. getContext resolves the
 * optional tenant first, derives the tenant name and translation flag from it, then passes every
 * value positionally to the JustContext constructor. The two private helpers query Settings on
 * every call instead of caching, and the class keeps no state beyond its injected services.
 */
package de.braretix.context.api.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableMap;

import de.braretix.context.api.business.JustContextService;
import de.braretix.context.api.model.JustContext;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;
import de.braretix.onx.translation.business.TranslationService;
import de.braretix.onx.translation.model.TranslationLanguage;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class JustContextServiceImpl implements JustContextService {

  private final Settings _settings;
  private final JucoServerVersionService _jucoServerVersionService;
  private final PersonSettingService _personSettingService;
  private final TenantService _tenantService;
  private final TranslationService _translationService;

  @Autowired
  public JustContextServiceImpl(
      final Settings settings,
      final JucoServerVersionService jucoServerVersionService,
      final PersonSettingService personSettingService,
      final TenantService tenantService,
      final TranslationService translationService) {

    _settings = settings;
    _jucoServerVersionService = jucoServerVersionService;
    _personSettingService = personSettingService;
    _tenantService = tenantService;
    _translationService = translationService;
  }

  @Override
  public JustContext getContext(final AuthorizationContext authContext) {
    final PersonId userId = authContext.getUserId();
    final Optional<TenantId> tenantId = authContext.getOptionalTenantId();
    // flatMap skips the lookup when there is no tenant id, and it also leaves the tenant empty
    // when the lookup returns an empty Optional for a known id.
    final Optional<Tenant> tenant = tenantId.flatMap(_tenantService::getTenantById);
    // A missing tenant gives a null name, which JustContext stores as null without escaping.
    final String tenantName = tenant.map(Tenant::getName).orElse(null);
    // The flag is true only when a tenant id is present and isEnabled accepts it; with no tenant
    // the service is not asked and the flag is false.
    final boolean translationEnabled = tenantId.filter(_translationService::isEnabled).isPresent();
    // Arguments are positional and must match the constructor's order, where two adjacent booleans
    // would still compile if swapped; an absent tenant id and an absent preferred language are
    // passed as null.
    return new JustContext(
        authContext.getLocale(),
        userId,
        _jucoServerVersionService.getCurrentVersion(),
        tenantId.orElse(null),
        tenantName,
        getFeatureToggles(),
        _personSettingService.getPowerBarSetting(userId),
        getPollingIntervalInSeconds(),
        translationEnabled,
        _translationService.preferredTranslationLanguage(authContext.getUserId()).orElse(null));
  }

  /**
   * The interval is the client polling interval times the workstream read poll ratio, for example
   * 5 and 3 give 15 seconds.
   */
  private int getPollingIntervalInSeconds() {
    final int pollingInterval = _settings.getClientPollingInterval();
    final int pollingRatio = _settings.getWorkstreamReadPollRatio();
    return pollingInterval * pollingRatio;
  }

  /**
   * The keys are fixed strings that readers of the map look up by name; the Guava builder throws
   * at build time if the same key is put twice.
   */
  @Nonnull
  private ImmutableMap<String, Boolean> getFeatureToggles() {
    return ImmutableMap.<String, Boolean>builder()
        .put("newProfilesEnabled", _settings.newProfilesEnabled())
        .put("newAccountSettingsEnabled", _settings.newAccountSettingsEnabled())
        .put("superdriveEnabled", _settings.superdriveEnabled())
        .put("nextSearchEnabled", _settings.nextSearchEnabled())
        .build();
  }
}
