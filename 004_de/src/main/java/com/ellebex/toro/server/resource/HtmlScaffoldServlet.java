/*
 * Builds the model for the single-page HTML view "just" for the current user. handleRequest first
 * deals with a logout parameter and with terms acceptance, and either path can end in a redirect
 * and a null ModelAndView. Otherwise it applies the person's stored language, then collects into
 * one map the settings, the current main stylesheet name, the serialized context, the script list
 * from getScriptFiles and the tracking values. renderJust then sets no-cache headers and returns
 * the view. The injected URL fields feed only the script list, and the constructor's version goes
 * into the StartConfiguration.
 */
package com.ellebex.toro.server.resource;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.io.Resources;

import de.braretix.context.api.business.JustContextService;
import de.braretix.context.api.model.JustContext;
import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.UserCoreAppConfig;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.FrontendLoginService;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.presentation.shared.config.StringStartConfigurationField;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.design.shared.model.StaticWebResource;
import de.braretix.onx.design.shared.model.WebResource;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.tracking.TrackingService;
import de.braretix.onx.tracking.model.TrackingSettings;
import de.braretix.web.design.WebResourceHandler;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.gwtwidgets.server.spring.ServletUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import tools.jackson.databind.json.JsonMapper;

@Service("htmlScaffoldServlet")
public class HtmlScaffoldServlet implements Controller {
	private static final Logger LOG = LoggerFactory.getLogger(HtmlScaffoldServlet.class);

	/**
	 * Redirect target used when a token is present; it has no leading slash, so the browser
	 * resolves it against the current request path.
	 */
	private static final String SERVLET_PATH = "html";
	/**
	 * Looked up on the classpath by loadCustomerJavaScript; when the resource is absent the page
	 * simply gets an empty string.
	 */
	private static final String CUSTOMER_JAVASCRIPT_FILE = "custom.js";

	private final Settings _settings;
	private final String _version;

	@Autowired
	private SessionAuthorizationContextProvider _authorizationContextProvider;

	@Autowired
	private PersonService _personService;

	@Autowired
	private FrontendLoginService _loginService;

	@Autowired
	private WebResourceHandler _webResourceHandler;

	@Autowired
	private TrackingService _trackingService;

	@Autowired
	private LocaleResolver _localeResolver;

	/**
	 * Concatenated with the bundle file name without a separator, so the value must carry its own
	 * trailing slash.
	 */
	@Value("${just.client.libs.path}")
	private String _justClientLibsPath;

	/**
	 * Has no default, so the property must be defined for the bean to be created; a blank value
	 * only drops the script from getScriptFiles.
	 */
	@Value("${just-context.libs.url}")
	private String _justContextLib;

	@Value("${just-notification.libs.url:/notification/bundles/notification.bundle.js}")
	private String _justNotificationLib;

	/**
	 * These app URLs fall back to the default after the colon when the property is absent; only
	 * the people URL is checked for blank before it is added.
	 */
	@Value("${just-people.app.url:/people/bundles/people.bundle.js}")
	private String _peopleAppUrl;

	@Value("${just-search.app.url:/search/bundles/search.bundle.js}")
	private String _searchAppUrl;

	@Value("${just-news.app.url:/news/bundles/news.bundle.js}")
	private String _newsAppUrl;

	@Value("${just-wiki.app.url:/wiki/bundles/wiki.bundle.js}")
	private String _wikiAppUrl;

	@Value("${just-chat.app.url:/chat/bundles/chat.bundle.js}")
	private String _chatAppUrl;

	@Value("${just-admin.app.url:/admin/bundles/admin.bundle.js}")
	private String _adminAppUrl;

	@Value("${just-ai.app.url:/ai/bundles/ai.bundle.js}")
	private String _aiAppUrl;

	@Autowired
	private JustContextService _justContextService;

	@Autowired
	private JsonMapper _jsonMapper;

	@Autowired
	private AppConfigService _appConfigService;

	@Autowired
	public HtmlScaffoldServlet(Settings settings,
			@Value("${justconnect.version}") String version) {
		_settings = settings;
		_version = version;
	}

	/**
	 * Reads the optional customer specific resource file "custom.js"; returns an
	 * empty string if it is missing or cannot be read.
	 */
	private String loadCustomerJavaScript() {
		// Resources.getResource throws IllegalArgumentException for a missing resource, which is
		// treated as the normal case and not logged; only read failures reach the logging catch
		// below.
		try {
			URL url;
			try {
				url = Resources.getResource(CUSTOMER_JAVASCRIPT_FILE);
			} catch (IllegalArgumentException e) {
				return "";
			}
			// The whole file is read as UTF-8 text and placed unchanged in the model.
			return Resources.toString(url, Charsets.UTF_8);
		} catch (IOException e) {
			LOG.error("Cold not load customer specific JavaScript", e);
			return "";
		}
	}

	/**
	 * Returns null whenever a redirect has already been sent, so no view is rendered; otherwise
	 * returns the "just" view. Example: logout=1&token=abc logs the user out and redirects to
	 * html#abc.
	 */
	@Override
	public @Nullable ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response)
			throws IOException, JSONException {
		ServletUtils.setResponse(response);
		// Any non-blank logout value triggers logout; redirect keeps an optional token parameter.
		if (StringUtils.isNotBlank(request.getParameter("logout"))) {
			_loginService.logout(request, response);
			return redirect(request, response);
		}
		// No user id gives an empty Optional, and a person lookup that returns null also maps to
		// empty, so the locale step below is skipped in both cases.
		Optional<DBPerson> currentUser = Optional.ofNullable(SecurityUtils.getUserIdOrNull())
				.map(personId -> _personService.getPersonById(personId));
		if(currentUser.map(DBPerson::getLanguageId).isPresent()) {
			var languageId = currentUser.get().getLanguageId();
			if(languageId != null) {
				// Applies the stored language through the LocaleResolver before the authorization
				// context is fetched; for example, "de_DE" is parsed into the locale de_DE.
				_localeResolver.setLocale(request, response, org.springframework.util.StringUtils.parseLocaleString(languageId));
			}
		}

		final AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser(request,response);
		final PersonId userId = authCtx.getUserId();
		final String locale = authCtx.getLocale();

		Map<String, Object> model = Maps.newHashMap();
		// Runs only when the settings require terms. A non-blank acceptTerms value is a login
		// code: on success the user is redirected, and on a RuntimeException control falls through
		// to the check below.
		if (_settings.isTermsAcceptanceRequired()) {
			final String loginCode = request.getParameter("acceptTerms");
			if (StringUtils.isNotBlank(loginCode)) {
				try {
					_personService.acceptTerms(userId, loginCode);
					return redirect(request, response);
				} catch (RuntimeException e) {
					// unable to accept terms, fall through to the terms acceptance check
				}
			}
			final DBPerson user = _personService.getPersonById(userId);
			// A null termsAccepted counts as not accepted and leads to the accept page with a
			// fresh login code; a null user skips this redirect and the page renders.
			if (user != null && !Boolean.TRUE.equals(user.getTermsAccepted())) {
				response.sendRedirect("/account/acceptTerms/" + _personService.generateLoginCode(userId));
				return null;
			}
		}
		// Only the platform version is set on this object in this method.
		StartConfiguration startConfig = new StartConfiguration();
		model.put("startConfig", startConfig);

		model.put("defaultTitle", _settings.getDefaultSiteTitle());
		model.put("locale", locale);
		startConfig.set(StringStartConfigurationField.PLATFORM_VERSION, _version);
		model.put("favIconUrl", _settings.getFavIconUrl());
		model.put("favIconImageType", _settings.getFavIconImageType());

		final ImmutableSet.Builder<WebResource> cssResources = ImmutableSet.builder();
		cssResources.add(StaticWebResource.JUCO_MAIN_CSS);
		// The handler returns current names keyed by the requested resources, so the same constant
		// is used to read the main stylesheet back.
		Map<WebResource, String> cssResourceMap = _webResourceHandler.getCurrentResourceNames(cssResources.build(),
				request, response);

		String mainCss = cssResourceMap.get(StaticWebResource.JUCO_MAIN_CSS);
		model.put("jucoDesignResource", mainCss);

		// Holds a single stylesheet, the client library bundle under the configured path.
		final ImmutableSet.Builder<String> cssFiles = ImmutableSet.<String>builder()
				.add(_justClientLibsPath + "just-client-libs.bundle.css");
		model.put("cssFiles", cssFiles.build());

		JustContext justContext = _justContextService.getContext(authCtx);
		// Serialized to a JSON string here so the view embeds text instead of an object.
		model.put("justContext", _jsonMapper.writeValueAsString(justContext));

		ImmutableSet<String> scriptFiles = getScriptFiles(authCtx);
		model.put("scriptFiles", scriptFiles);
		model.put("contextPath", request.getContextPath());
		model.put("customerJavaScript", loadCustomerJavaScript());
		TrackingSettings trackingSettings = _trackingService.getTrackingSettings(authCtx);
		// Null tracking URL and site id become empty strings so that the view always receives a
		// value.
		model.put("matomoURL", Objects.requireNonNullElse(trackingSettings.getMatomoUrl(), ""));
		model.put("matomoSiteId", Objects.requireNonNullElse(trackingSettings.getMatomoSiteId(), ""));
		model.put("cookieBannerEnabled", trackingSettings.isCookieBannerEnabled());
		putEnabledFeatureToggles(model);

		return renderJust(response, model);
	}


	/**
	 * ImmutableSet keeps insertion order and drops repeats, so scripts come out as context,
	 * notification, the drive bundle, people and search, then one bundle per available app in the
	 * order the service returns. Example: apps NEWS and AI with AI disabled in the settings add
	 * only the news URL.
	 */
	private ImmutableSet<String> getScriptFiles(final AuthorizationContext authCtx) {
		final ImmutableSet.Builder<String> scriptBuilder = ImmutableSet.builder();
		if (StringUtils.isNotBlank(_justContextLib)) {
			scriptBuilder.add(_justContextLib);
		}
		if (StringUtils.isNotBlank(_justNotificationLib)) {
			scriptBuilder.add(_justNotificationLib);
		}

		scriptBuilder.add("/superdrive/bundles/superdrive.bundle.js");

		if (StringUtils.isNotBlank(_peopleAppUrl)) {
			scriptBuilder.add(_peopleAppUrl);
		}
		scriptBuilder.add(_searchAppUrl);

		_appConfigService.getAvailableCoreAppsConfigs(authCtx).forEach((UserCoreAppConfig app) -> {
			switch (app.getApp()) {
			case CONVERSATIONS:
				scriptBuilder.add(_chatAppUrl);
				break;

			case NEWS:
				scriptBuilder.add(_newsAppUrl);
				break;

			case WIKI:
				scriptBuilder.add(_wikiAppUrl);
				break;

			case ADMIN:
				scriptBuilder.add(_adminAppUrl);
				break;

			// These apps add no script in this switch.
			case DRIVE:
			case PEOPLE:
			case SOCIAL:
				break;

			case AI:
				if (_settings.isAiAppEnabled()) {
					scriptBuilder.add(_aiAppUrl);
				}
				break;

			// Any other app value aborts the page with IllegalArgumentException, so a new app kind
			// needs a case here.
			default:
				throw new IllegalArgumentException(app + " is unknown");
			}
		});

		return scriptBuilder.build();
	}

	/**
	 * Always returns null after sending the redirect. The token goes URL-encoded into the
	 * fragment; for example, "a b" becomes html#a+b. Without a token the user is sent to the root.
	 */
	private @Nullable ModelAndView redirect(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		String token = request.getParameter("token");
		if (StringUtils.isNotBlank(token)) {
			response.sendRedirect(SERVLET_PATH + "#" + URLEncoder.encode(token, Charsets.UTF_8));
		} else {
			response.sendRedirect("/");
		}
		return null;
	}

	/**
	 * no-store with max-age=0 keeps the page, which embeds per-user data, out of caches; Vary
	 * tells caches that the content depends on the User-Agent header.
	 */
	private ModelAndView renderJust(HttpServletResponse response, Map<String, ?> model) {
		response.setContentType("text/html");
		response.setHeader("Cache-Control", "max-age=0, no-store");
		response.setHeader("Vary", "User-Agent");
		return new ModelAndView("just", model);
	}

	/**
	 * Puts the toggle map into featureToggleJson as a JSON object string, and only when the map
	 * has entries.
	 */
	private void putEnabledFeatureToggles(Map<String, Object> model) {
		ImmutableMap.Builder<String, Boolean> builder = ImmutableMap.builder();

		ImmutableMap<String, Boolean> featureToggle = builder.build();
		if (!featureToggle.isEmpty()) {
			model.put("featureToggleJson", new JSONObject(featureToggle).toString());
		}
	}
}
