/*
 * Builds the context object the client receives from the caller's authorization context.
 * getContext reads the user, locale and optional tenant id from that context and looks the tenant
 * up through the tenant service. It takes the server version, power bar setting, feature toggles
 * and a derived polling interval from the injected services and settings, then passes everything
 * positionally into the JustContext constructor. Without a tenant id, the tenant id and name are
 * null and translation is reported off.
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

  @Autowired
  public JustContextServiceImpl(
    Settings settings,
    JucoServerVersionService jucoServerVersionService,
    PersonSettingService personSettingService,
    TenantService tenantService) {
    _settings = settings;
    _jucoServerVersionService = jucoServerVersionService;
    _personSettingService = personSettingService;
    _tenantService = tenantService;
  }

  @Override
  public JustContext getContext(AuthorizationContext authContext) {
    PersonId userId = authContext.getUserId();
    Optional<TenantId> tenantId = authContext.getOptionalTenantId();
    // flatMap gives an empty tenant both when the auth context has no tenant id and when the
    // service finds no tenant for it. Later steps treat the two cases alike, so the id can be set
    // while the name is null.
    Optional<Tenant> tenant = tenantId.flatMap(_tenantService::getTenantById);
    String tenantName = tenant.map(Tenant::getName).orElse(null);
    // Translation counts as enabled only when a tenant was found and its getDeeplKey value is
    // non-null. When there is no tenant, the result is false.
    boolean translationEnabled = tenant.map(it -> it.getDeeplKey() != null).orElse(false);

    // The argument order must match the JustContext constructor. powerBarEnabled and
    // translationEnabled are adjacent booleans, so swapping them would still compile.
    return new JustContext(
      authContext.getLocale(),
      userId,
      _jucoServerVersionService.getCurrentVersion(),
      tenantId.orElse(null),
      tenantName,
      getFeatureToggles(),
      _personSettingService.getPowerBarSetting(userId),
      translationEnabled,
      getPollingIntervalInSeconds());
  }

  /**
   * Client polling interval multiplied by the workstream read poll ratio.
   *
   * @return the frontend polling interval in seconds
   */
  private int getPollingIntervalInSeconds() {
    int pollingInterval = _settings.getClientPollingInterval();
    int pollingRatio = _settings.getWorkstreamReadPollRatio();
    // Example: an interval of 5 and a ratio of 3 give 15 seconds, and a ratio of 0 gives 0.
    return pollingInterval * pollingRatio;
  }

  @Nonnull
  private ImmutableMap<String, Boolean> getFeatureToggles() {
    // Guava's builder throws at build time on a duplicate key, so each toggle name may be put only
    // once. These names become the keys of JustContext.getToggles.
    return ImmutableMap.<String, Boolean>builder()
      .put("newProfilesEnabled", _settings.newProfilesEnabled())
      .put("newAccountSettingsEnabled", _settings.newAccountSettingsEnabled())
      .put("superdriveEnabled", _settings.superdriveEnabled())
      .build();
  }
}
