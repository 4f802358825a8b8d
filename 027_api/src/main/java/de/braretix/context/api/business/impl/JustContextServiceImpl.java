/*
 * Builds a JustContext describing the current request from an AuthorizationContext. Locale and
 * user id come straight from it. The optional tenant id drives both the tenant-name lookup and the
 * translation flag. Server version, preferred translation language and default site title come
 * from the injected services and settings. The raw tenant name is passed on, and JustContext
 * HTML-escapes it.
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
import de.braretix.onx.translation.model.TranslationLanguage;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Service for getting the {@link JustContext}.
 */
@Service
@ParametersAreNonnullByDefault
public class JustContextServiceImpl implements JustContextService
{
	private final Settings _settings;

	private final JucoServerVersionService _jucoServerVersionService;

	private final TenantService _tenantService;

	private final TranslationService _translationService;

	/**
	 * Injected from the microsoftTeamsEnabled property and unboxed with booleanValue on every
	 * getContext call.
	 */
	private final Boolean _microsoftTeamsEnabled;

	/**
	 * Constructor
	 */
	@Autowired
	public JustContextServiceImpl(final Settings settings,
		final JucoServerVersionService jucoServerVersionService, final TenantService tenantService,
		final TranslationService translationService, @Value("${microsoftTeamsEnabled}") final Boolean microsoftTeamsEnabled)
	{
		_settings = settings;
		_jucoServerVersionService = jucoServerVersionService;
		_tenantService = tenantService;
		_translationService = translationService;
		_microsoftTeamsEnabled = microsoftTeamsEnabled;
	}

	/**
	 * @see JustContextService#getContext(AuthorizationContext)
	 */
	@Override
	public JustContext getContext(final AuthorizationContext authContext)
	{
		final Optional<TenantId> tenantId = authContext.getOptionalTenantId();
		// With no tenant id, no lookup happens and the result stays empty. With an id, an empty
		// lookup result also leaves it empty, so tenantName becomes null in both cases.
		final Optional<Tenant> tenant = tenantId.flatMap(_tenantService::getTenantById);
		final String tenantName = tenant.map(Tenant::getName).orElse(null);
		// True only when a tenant id exists and the translation service reports it enabled. A
		// context without a tenant is always false.
		final boolean translationEnabled =
			tenantId.filter(_translationService::isEnabled).isPresent();

		// The preferred translation language is looked up by user id alone, independent of the
		// tenant, and an empty result is passed as null.
		return new JustContext(authContext.getLocale(), authContext.getUserId(),
			_jucoServerVersionService.getCurrentVersion(), tenantId.orElse(null), tenantName,
			getFeatureToggles(), _microsoftTeamsEnabled.booleanValue(), translationEnabled,
			_translationService.preferredTranslationLanguage(authContext.getUserId()).orElse(null),
			_settings.getDefaultSiteTitle());
	}

	@Nonnull
	private ImmutableMap<String, Boolean> getFeatureToggles()
	{
		// No entries are ever added, so the returned toggle map is always empty.
		final ImmutableMap.Builder<String, Boolean> result = ImmutableMap.builder();
		return result.build();
	}
}
