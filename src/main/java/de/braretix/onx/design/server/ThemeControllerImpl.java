/*
 * Server side of the theme controller, delegating to two ThemeService types, the web resource
 * handler and the configuration service. Themes are returned as FrontendTheme copies so callers
 * receive the serializable client model. The default theme is read through the tenantdesign
 * service, while updating it and reading the factory default go through the other ThemeService.
 * Resource URIs are resolved only when a servlet request and response are bound to the current
 * thread.
 */
package de.braretix.onx.design.server;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.design.business.ThemeService;
import de.braretix.onx.design.client.model.FrontendTheme;
import de.braretix.onx.design.shared.ThemeController;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.WebResource;
import de.braretix.web.design.WebResourceHandler;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.HashMap;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Service
public class ThemeControllerImpl implements ThemeController {

	@Autowired
	private ThemeService _legacyThemeService;

	@Autowired
	private de.braretix.onx.tenantdesign.ThemeService _themeService;

	@Autowired
	private SessionAuthorizationContextProvider _authContextProvider;

	@Autowired
	private WebResourceHandler _webResourceHandler;

	@Autowired
	private ConfigService _configService;

	@Override
	public FrontendTheme getDefaultTheme() {
		return FrontendTheme.copyOf(_themeService.getLegacyTheme(null));
	}

	@Override
	public FrontendTheme updateDefaultTheme(final FrontendTheme newTheme) throws ServiceException {
		// The update runs with the authorization context of the current session user, and any
		// ServiceException reaches the caller.
		return FrontendTheme.copyOf(_legacyThemeService.updateDefaultTheme(newTheme, _authContextProvider.getAuthorizationContextForCurrentUser()));
	}

	@Override
	public HashMap<WebResource, String> getCurrentResourceUris(final Set<WebResource> resources) {
		// RequestContextHolder is thread-bound and gives null outside a request handled through
		// Spring, which leads to the empty map below.
		final ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		final HttpServletRequest request = attributes != null ? attributes.getRequest() : null;
		final HttpServletResponse response = attributes != null ? attributes.getResponse() : null;
		if (request != null && response != null) {
			return _webResourceHandler.getCurrentResourceNames(resources, request, response);
		}
		// An empty map makes the client's WebResourceReloader change no stylesheet, though its
		// callback still runs.
		return new HashMap<>();
	}

	@Override
	public Set<ThemeAttributeType> getEditableThemeAttributes() {
		// Drops entity-scope attributes and any type whose variable name equals that of
		// HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR; comparing names rather than constants
		// also removes other types sharing that name.
		return _configService.getEditableThemeAttributes().stream()
				.filter(it -> !it.getScope().equals(ThemeAttributeType.Scope.ENTITY_THEME))
				.filter(it -> !it.getVariableName().equals(ThemeAttributeType.HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR.getVariableName()))
				.collect(Collectors.toSet());
	}

	@Override
	public FrontendTheme getFactoryDefaultTheme() throws ServiceException {
		// Returned as a copy like the other themes, so the client never holds the service's own
		// object.
		return FrontendTheme.copyOf(_legacyThemeService.getFactoryDefaultTheme());
	}
}
