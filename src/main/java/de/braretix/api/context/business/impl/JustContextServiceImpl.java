/*
 * Assembles the per-request JustContext describing the current user, tenant, server version,
 * enabled features and theme. It resolves the tenant id once, preferring the current request over
 * the authorization context, and derives the tenant name, Teams, translation and AI flags from
 * that single id so they agree with each other. Settings supply the default site title and the
 * upload size limit, which is converted to bytes.
 */
package de.braretix.api.context.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableMap;

import de.braretix.api.context.business.ContextThemeService;
import de.braretix.api.context.business.JustContextService;
import de.braretix.api.context.model.ContextTheme;
import de.braretix.api.context.model.JustContext;
import de.braretix.onx.ai.AiInternalApiConnector;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.rest.business.CurrentRequest;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;
import de.braretix.onx.translation.business.TranslationService;
import de.braretix.onx.translation.model.TranslationLanguage;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.unit.DataSize;

@Service
public class JustContextServiceImpl implements JustContextService {

    private final Settings _settings;

    private final JucoServerVersionService _jucoServerVersionService;
    private final TenantService _tenantService;
    private final TranslationService _translationService;
    private final PersonSettingService _personSettingService;
    private final AiInternalApiConnector _aiInternalApiConnector;
    private final ContextThemeService _contextThemeService;
    private final CurrentRequest _currentRequest;

    @Autowired
    public JustContextServiceImpl(
            final Settings settings,
            final JucoServerVersionService jucoServerVersionService,
            final TenantService tenantService,
            final TranslationService translationService,
            final PersonSettingService personSettingService,
            final AiInternalApiConnector aiInternalApiConnector,
            final ContextThemeService contextThemeService,
            final CurrentRequest currentRequest) {

        _settings = settings;
        _jucoServerVersionService = jucoServerVersionService;
        _tenantService = tenantService;
        _translationService = translationService;
        _personSettingService = personSettingService;
        _aiInternalApiConnector = aiInternalApiConnector;
        _contextThemeService = contextThemeService;
        _currentRequest = currentRequest;
    }

    @Override
    public JustContext getContext(final AuthorizationContext authContext) {
        // The request's tenant id is used first. The authorization context is consulted only when
        // the request has none, and both may be absent.
        final Optional<TenantId> tenantId = Optional.ofNullable(_currentRequest.getTenantId())
                .or(authContext::getOptionalTenantId);
        final Optional<Tenant> tenant = tenantId.flatMap(_tenantService::getTenantById);
        // With no tenant, the name is null and Teams support is false.
        final String tenantName = tenant.map(Tenant::getName).orElse(null);
        final boolean microsoftTeamsEnabled = tenant.map(Tenant::isMsTeamsEnabled).orElse(false);

        // This is false whenever no tenant id was resolved. The user's translation language is
        // read only when translation is enabled, and is null otherwise or when the user has none
        // set.
        final boolean translationEnabled = tenantId.filter(_translationService::isTranslationEnabled).isPresent();
        final TranslationLanguage translationLanguage = translationEnabled
                ? _personSettingService.getTranslationLanguage(authContext.getUserId()).orElse(null)
                : null;

        // The setting is a size string parsed by Spring's DataSize, which counts binary units, so
        // "10MB" would become 10485760 bytes. A value it cannot parse makes DataSize.parse throw,
        // and getContext fails with it.
        final long maxUploadFileSize = DataSize.parse(_settings.driveUploadMaxFileSize().getStringValue()).toBytes();

        // As with translation, the AI flag is false when no tenant id was resolved.
        final boolean tenantHasAiSettingsEnabled = tenantId.filter(_aiInternalApiConnector::isLlmAvailable).isPresent();
        final ContextTheme contextTheme = _contextThemeService.getTheme(authContext);

        return new JustContext(
                authContext.getLocale(),
                authContext.getUserId(),
                _jucoServerVersionService.getCurrentVersion(),
                tenantId.orElse(null),
                tenantName,
                getFeatureToggles(),
                microsoftTeamsEnabled,
                translationEnabled,
                translationLanguage,
                _settings.getDefaultSiteTitle(),
                maxUploadFileSize,
                tenantHasAiSettingsEnabled,
                authContext.may(StaticAction.ADMIN_SYSTEM_ADMINISTRATION),
                contextTheme
        );
    }

    /**
     * This always builds an empty map, so the context reports no feature toggles.
     */
    private ImmutableMap<String, Boolean> getFeatureToggles() {
        return ImmutableMap.<String, Boolean> builder().build();
    }
}
