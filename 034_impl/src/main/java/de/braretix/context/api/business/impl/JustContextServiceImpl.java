/*
 * Assembles a per-request context for the caller described by an authorization context: locale,
 * user id, server version, tenant id and name, feature toggles, an integration flag, client
 * polling interval and translation settings. Tenant details are looked up only when the
 * authorization context carries a tenant id. Without one, the tenant id and name are null and
 * translation is off. Settings supply the polling interval and toggle values.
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

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class JustContextServiceImpl implements JustContextService {

   private final Settings _settings;
   private final JucoServerVersionService _jucoServerVersionService;
   private final PersonSettingService _personSettingService;
   private final TenantService _tenantService;
   private final TranslationService _translationService;

   /**
    * Spring fills this field after the constructor runs, so it is not available inside the
    * constructor.
    */
   @Value("${microsoftTeamsEnabled}")
   private Boolean _microsoftTeamsEnabled;

   @Autowired
   public JustContextServiceImpl(final Settings settings,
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
      // flatMap gives an empty result both when there is no tenant id and when the tenant service
      // finds no tenant for it. The name below becomes null in either case.
      final Optional<Tenant> tenant = tenantId.flatMap(_tenantService::getTenantById);
      final String tenantName = tenant.map(Tenant::getName).orElse(null);
      // This is true only when a tenant id is present and the translation service reports it
      // enabled. With no tenant id the service is not called and the result is false.
      final boolean translationEnabled = tenantId.filter(_translationService::isEnabled).isPresent();

      // Argument order must match the JustContext constructor. The preferred translation language
      // is passed as null when the service returns an empty result for the user.
      return new JustContext(authContext.getLocale(),
                             userId,
                             _jucoServerVersionService.getCurrentVersion(),
                             tenantId.orElse(null),
                             tenantName,
                             getFeatureToggles(),
                             _microsoftTeamsEnabled,
                             getPollingIntervalInSeconds(),
                             translationEnabled,
                             _translationService.preferredTranslationLanguage(authContext.getUserId()).orElse(null));
   }

   private int getPollingIntervalInSeconds() {
      return _settings.getClientPollingInterval();
   }

   @Nonnull
   private ImmutableMap<String, Boolean> getFeatureToggles() {
      // ImmutableMap's builder throws on duplicate keys at build time, so each added toggle needs
      // a distinct key.
      return ImmutableMap.<String, Boolean>builder()
         .put("superdriveEnabled", _settings.superdriveEnabled())
         .build();
   }
}
