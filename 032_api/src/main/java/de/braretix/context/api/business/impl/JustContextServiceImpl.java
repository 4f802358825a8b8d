/*
 * Assembles the per-request session context from the caller's authorization context, the tenant
 * lookup, translation and person settings, server settings and one injected property. getContext
 * first resolves the optional tenant, then derives the flags and the upload limit, and passes
 * everything positionally into the JustContext constructor, so the argument order there must match
 * that constructor's parameter list. With no tenant in the authorization context, the tenant id
 * and name are null and both translation flags are false.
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
import org.springframework.util.unit.DataSize;

@Service
@ParametersAreNonnullByDefault
public class JustContextServiceImpl implements JustContextService {
    private final TenantService _tenantService;

    /**
     * Bound from the microsoftTeamsEnabled property at construction and unboxed into a primitive
     * flag each time a context is built.
     */
    private final Boolean _microsoftTeamsEnabled;

    private final Settings _settings;
    private final JucoServerVersionService _jucoServerVersionService;
    private final TranslationService _translationService;

    private final PersonSettingService _personSettingService;

    @Autowired
    public JustContextServiceImpl( final Settings settings, final JucoServerVersionService jucoServerVersionService,
            final TenantService tenantService, final TranslationService translationService,
            final PersonSettingService personSettingService,
            @Value( "${microsoftTeamsEnabled}" ) final Boolean microsoftTeamsEnabled ) {

        _settings = settings;
        _jucoServerVersionService = jucoServerVersionService;

        _tenantService = tenantService;
        _translationService = translationService;
        _microsoftTeamsEnabled = microsoftTeamsEnabled;
        _personSettingService = personSettingService;
    }

    @Override
    public JustContext getContext( final AuthorizationContext authContext ) {
        final Optional<TenantId> tenantId = authContext.getOptionalTenantId();
        // flatMap keeps an absent tenant id absent and also yields empty when the lookup finds no
        // tenant for a present id, so the name falls back to null in both cases.
        final Optional<Tenant> tenant = tenantId.flatMap( _tenantService::getTenantById );
        final String tenantName = tenant.map( Tenant::getName ).orElse( null );

        // filter turns the per-tenant check into a boolean: an absent tenant id, or one for which
        // the service reports false, gives false.
        final boolean translationEnabled = tenantId.filter( _translationService::isEnabled ).isPresent();
        final boolean backendTranslationEnabled = tenantId.filter( _translationService::isBackendTranslationEnabled )
                .isPresent();

        // The setting is size text parsed by Spring's DataSize, where "10MB" becomes 10 * 1024 *
        // 1024 = 10485760 bytes and a plain number is read as bytes; unparsable text makes the
        // parse throw, so the whole getContext call fails.
        final long maxUploadFileSize = DataSize
                .parse( this._settings.driveUploadMaxFileSize().getStringValue() ).toBytes();

        return new JustContext( authContext.getLocale(), authContext.getUserId(),
                _jucoServerVersionService.getCurrentVersion(), tenantId.orElse( null ), tenantName, getFeatureToggles(),
                _microsoftTeamsEnabled, _settings.isNewNotificationCenterEnabled(), translationEnabled,
                backendTranslationEnabled,
                _translationService.preferredTranslationLanguage( authContext.getUserId() ).orElse( null ),
                _personSettingService.getBackendTranslationLanguage( authContext.getUserId() ).orElse( null ),
                _settings.getDefaultSiteTitle(), maxUploadFileSize, _settings.isAiAssistantAllowed() );
    }

    /**
     * Built from a builder that receives no entries, so each context carries a non-null map with
     * no toggles in it.
     */
    @Nonnull
    private ImmutableMap<String, Boolean> getFeatureToggles() {
        final ImmutableMap.Builder<String, Boolean> featureToggleMapBuilder = ImmutableMap.builder();

        return featureToggleMapBuilder.build();
    }
}
