/*
 * Builds the per-request JustContext from the caller's AuthorizationContext. The optional tenant
 * ID drives a tenant lookup for the name and two translation checks, and the user ID drives the
 * two language lookups. The server version, the site title from Settings and a Teams flag fixed at
 * construction complete the object.
 */
package de.braretix.context.api.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableMap;

import de.braretix.context.api.business.JustContextService;
import de.braretix.context.api.model.JustContext;
import de.braretix.onx.authorization.business.AuthorizationContext;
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
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class JustContextServiceImpl implements JustContextService {
    private final Settings _settings;
    private final JucoServerVersionService _jucoServerVersionService;
    private final TenantService _tenantService;
    private final TranslationService _translationService;
    /**
     * Read once from the microsoftTeamsEnabled property at construction, so every context built by
     * this instance carries the same value.
     */
    private final Boolean _microsoftTeamsEnabled;
    private final PersonSettingService _personSettingService;

    @Autowired
    public JustContextServiceImpl(final Settings settings,
                                  final JucoServerVersionService jucoServerVersionService,
                                  final TenantService tenantService,
                                  final TranslationService translationService,
                                  final PersonSettingService personSettingService,
                                  @Value("${microsoftTeamsEnabled}") final Boolean microsoftTeamsEnabled) {
        _settings = settings;
        _jucoServerVersionService = jucoServerVersionService;
        _tenantService = tenantService;
        _translationService = translationService;
        _microsoftTeamsEnabled = microsoftTeamsEnabled;
        _personSettingService = personSettingService;
    }

    @Override
    public JustContext getContext(final AuthorizationContext authContext) {
        // An absent tenant ID is not an error here; each tenant-dependent value below falls back
        // to null or false.
        final Optional<TenantId> tenantId = authContext.getOptionalTenantId();

        // flatMap skips the lookup when there is no tenant ID and also yields empty when no tenant
        // is found, so tenantName is null in both cases.
        final Optional<Tenant> tenant = tenantId.flatMap(_tenantService::getTenantById);
        final String tenantName = tenant.map(Tenant::getName).orElse(null);

        // filter followed by isPresent gives false without a tenant ID, and otherwise the
        // service's answer for that tenant; a tenant with translation switched off gives false,
        // the same as no tenant.
        final boolean translationEnabled = tenantId.filter(_translationService::isEnabled).isPresent();
        final boolean backendTranslationEnabled = tenantId.filter(_translationService::isBackendTranslationEnabled).isPresent();

        // Arguments are positional and must follow the JustContext constructor order, which
        // differs from its field order. Both language lookups use only the user ID, so they run
        // even when no tenant is selected.
        return new JustContext(authContext.getLocale(),
                authContext.getUserId(),
                _jucoServerVersionService.getCurrentVersion(),
                tenantId.orElse(null),
                tenantName,
                getFeatureToggles(),
                _microsoftTeamsEnabled,
                translationEnabled,
                backendTranslationEnabled,
                _translationService.preferredTranslationLanguage(authContext.getUserId()).orElse(null),
                _personSettingService.getBackendTranslationLanguage(authContext.getUserId()).orElse(null),
                _settings.getDefaultSiteTitle());
    }

    @Nonnull
    private ImmutableMap<String, Boolean> getFeatureToggles() {
        // No entries are put into the builder, so each context carries an empty toggle map.
        final ImmutableMap.Builder<String, Boolean> toggles = ImmutableMap.builder();
        return toggles.build();
    }
}
