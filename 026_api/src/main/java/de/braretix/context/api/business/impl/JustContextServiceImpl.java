/*
 * Assembles the JustContext for one caller: getContext reads the locale, user id and optional
 * tenant id from the AuthorizationContext, resolves the tenant's name, and asks the translation
 * service about the tenant and the user's preferred language. It then adds server settings, the
 * current version and the Teams flag, which is read once at construction.
 */
package de.braretix.context.api.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableMap;

import de.braretix.context.api.business.JustContextService;
import de.braretix.context.api.model.JustContext;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.container.shared.model.TenantId;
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
    private final TenantService _tenantService;
    private final TranslationService _translationService;

    /**
     * Unboxed into JustContext's primitive boolean for every context built.
     */
    private final Boolean _microsoftTeamsEnabled;

    @Autowired
    public JustContextServiceImpl(
            final Settings settings,
            final JucoServerVersionService jucoServerVersionService,
            final TenantService tenantService,
            final TranslationService translationService,
            @Value("${microsoftTeamsEnabled}") final Boolean microsoftTeamsEnabled) {
        _settings = settings;
        _jucoServerVersionService = jucoServerVersionService;
        _tenantService = tenantService;
        _translationService = translationService;
        _microsoftTeamsEnabled = microsoftTeamsEnabled;
    }

    @Override
    public JustContext getContext(final AuthorizationContext authContext) {
        Optional<TenantId> tenantId = authContext.getOptionalTenantId();
        // With no tenant id, or an id the service does not resolve, tenant is empty and tenantName
        // becomes null.
        Optional<Tenant> tenant = tenantId.flatMap(_tenantService::getTenantById);
        String tenantName = tenant.map(Tenant::getName).orElse(null);
        // False without a tenant id; otherwise the translation service decides for that tenant.
        boolean translationEnabled = tenantId.filter(_translationService::isEnabled).isPresent();

        // The preferred language depends on the user alone, so it may be set while
        // translationEnabled is false; empty results pass on as null.
        return new JustContext(
                authContext.getLocale(),
                authContext.getUserId(),
                _jucoServerVersionService.getCurrentVersion(),
                tenantId.orElse(null),
                tenantName,
                getFeatureToggles(),
                _microsoftTeamsEnabled,
                _settings.getClientPollingInterval(),
                translationEnabled,
                _translationService.preferredTranslationLanguage(authContext.getUserId()).orElse(null),
                _settings.getDefaultSiteTitle());
    }

    /**
     * Built on each call; ImmutableMap's builder rejects duplicate keys and null values, so a new
     * toggle needs its own name and a non-null value.
     */
    @Nonnull
    private ImmutableMap<String, Boolean> getFeatureToggles() {
        return ImmutableMap.<String, Boolean>builder()
                .put("superdriveEnabled", _settings.superdriveEnabled())
                .build();
    }
}
