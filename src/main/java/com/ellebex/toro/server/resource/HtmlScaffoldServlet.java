/*
 * Spring controller for /resource/html that builds the main HTML page for the "just" view. A
 * request is handled in a fixed order: a logout request is answered first, then the user's
 * language is applied to the locale, then terms acceptance is checked. Any redirect returns null,
 * so no view is rendered. Otherwise a model is filled with the start configuration, CSS and script
 * bundle URLs, the serialized context, customer JavaScript, tracking values and feature toggles.
 */
package com.ellebex.toro.server.resource;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.io.Resources;

import de.braretix.api.context.business.JustContextService;
import de.braretix.api.context.model.JustContext;
import de.braretix.onx.appswitcher.business.AvailableAppConfigService;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.FrontendLoginService;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.presentation.shared.config.StringStartConfigurationField;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.design.shared.model.StaticWebResource;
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
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.ModelAndView;

import tools.jackson.databind.json.JsonMapper;

@Controller("htmlScaffoldServlet")
public class HtmlScaffoldServlet {

	private static final Logger LOG = LoggerFactory.getLogger(HtmlScaffoldServlet.class);

	/**
	 * Path segment of this servlet below "/resource/"
	 */
	private static final String SERVLET_PATH = "html";

	/**
	 * Classpath resource that is read again on every request. If it is missing, the page gets an
	 * empty string.
	 */
	private static final String CUSTOMER_JAVASCRIPT_FILE = "custom.js";

	private final Settings _settings;

	/**
	 * Passed to the client as the platform version in the start configuration.
	 */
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

	@Value("${just.client.libs.path}")
	private String _justClientLibsPath;

	/**
	 * This property has no default. If its value is blank, the script is left out of the page.
	 */
	@Value("${just-context.libs.url}")
	private String _justContextLib;

	/**
	 * The text after the colon is the default used when the property is not set. Here a blank
	 * value also leaves the bundle out.
	 */
	@Value("${just-notification.libs.url:/notification/bundles/notification.bundle.js}")
	private String _justNotificationLib;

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
	private AvailableAppConfigService _appConfigService;

	@Autowired
	public HtmlScaffoldServlet(
		final Settings settings,
		@Value("${justconnect.version}")
		final String version) {
		_settings = settings;
		_version = version;
	}

	private String loadCustomerJavaScript() {

		try {
			final URL url;

			try {
				// Guava throws IllegalArgumentException when the resource is absent, which is
				// treated as having no customer script. Read errors are logged and also yield an
				// empty string.
				url = Resources.getResource(CUSTOMER_JAVASCRIPT_FILE);
			}
			catch (final IllegalArgumentException e) {
				return "";
			}

			return Resources.toString(url, StandardCharsets.UTF_8);
		}
		catch (final IOException e) {
			LOG.error("Cold not load customer specific JavaScript", e);

			return "";
		}
	}

	/**
	 * A null return tells Spring the response has already been handled and no view is rendered.
	 */
	@RequestMapping("/resource/" + SERVLET_PATH)
	public @Nullable ModelAndView handleRequest(
		final HttpServletRequest request, @NonNull
	final HttpServletResponse response)
		throws IOException,
		JSONException {

		// Any non-blank logout parameter logs the user out and redirects to the root path.
		if (StringUtils.isNotBlank(request.getParameter("logout"))) {
			_loginService.logout(request, response);
			return redirect(response);
		}

		PersonId authenticatedUserId = SecurityUtils.getUserIdOrNull();
		// Stays empty when no user is authenticated.
		Optional<DBPerson> currentUser = Optional.ofNullable(authenticatedUserId)
			.map(userId1 -> _personService.getPersonById(userId1));

		{
			// check language
			String languageId = currentUser
				.map(DBPerson::getLanguageId)
				.orElse(null);
			// If the person has no stored language, the language of the locale resolved for the
			// request is saved to the profile and applied. For example, a resolved locale of de_DE
			// stores "de".
			if (authenticatedUserId != null && currentUser.isPresent() && languageId == null) {
				String browserLanguage = _localeResolver.resolveLocale(request).getLanguage();
				_personService.changeLanguageForUser(authenticatedUserId, browserLanguage);
				_localeResolver.setLocale(request, response, org.springframework.util.StringUtils.parseLocaleString(browserLanguage));
			}
			else if (languageId != null) {
				_localeResolver.setLocale(request, response, org.springframework.util.StringUtils.parseLocaleString(languageId));
			}
		}

		// Runs after the locale handling. The user id and locale used below come from this
		// context.
		AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser(request, response);
		final PersonId userId = authCtx.getUserId();
		final String locale = authCtx.getLocale();

		final Map<String, Object> model = Maps.newHashMap();

		if (_settings.isTermsAcceptanceRequired()) {
			// check terms acceptance
			final String loginCode = request.getParameter("acceptTerms");

			// The acceptTerms parameter carries a login code. A successful acceptance redirects to
			// the root. A RuntimeException is swallowed, so the normal check below still runs and
			// can redirect to the acceptance page.
			if (StringUtils.isNotBlank(loginCode)) {
				try {
					_personService.acceptTerms(userId, loginCode);
					return redirect(response);
				}
				catch (final RuntimeException e) {
					// fall through to the terms check below
				}
			}
			DBPerson user = _personService.getPersonById(userId);
			// A null or false terms flag both count as not accepted. When no person is found, no
			// redirect happens.
			if (user != null && !Boolean.TRUE.equals(user.getTermsAccepted())) {
				response.sendRedirect("/account/acceptTerms/" + _personService.generateLoginCode(userId));
				return null;
			}
		}

		// The model holds this same object, so fields set on it afterwards reach the view.
		final StartConfiguration startConfig = new StartConfiguration();

		model.put("startConfig", startConfig);
		model.put("defaultTitle", _settings.getDefaultSiteTitle());
		model.put("locale", locale);

		startConfig.set(StringStartConfigurationField.PLATFORM_VERSION, _version);
		model.put("favIconUrl", _settings.getFavIconUrl());

		model.put("favIconImageType", _settings.getFavIconImageType());
		// Only the main CSS resource is requested, and its current name is picked from the result.
		model.put("jucoDesignResource", _webResourceHandler.getCurrentResourceNames(
			ImmutableSet.of(StaticWebResource.JUCO_MAIN_CSS), request, response).get(StaticWebResource.JUCO_MAIN_CSS));

		final ImmutableSet.Builder<String> cssFiles = ImmutableSet.builder();

		// The path is concatenated without a separator, so a path of /libs/ gives
		// /libs/just-client-libs.bundle.css.
		cssFiles.add(this._justClientLibsPath + "just-client-libs.bundle.css");

		model.put("cssFiles", cssFiles.build());
		JustContext justContext = _justContextService.getContext(authCtx);
		// The template receives the context as a JSON string, not as an object.
		model.put("justContext", _jsonMapper.writeValueAsString(justContext));

		ImmutableSet<String> scriptFiles = getScriptFiles(authCtx);
		model.put("scriptFiles", scriptFiles);

		model.put("contextPath", request.getContextPath());

		model.put("customerJavaScript", loadCustomerJavaScript());

		TrackingSettings trackingSettings = this._trackingService.getTrackingSettings(authCtx);
		// Missing Matomo values become empty strings, so the template never sees null.
		model.put("matomoURL", Objects.requireNonNullElse(trackingSettings.getMatomoUrl(), ""));
		model.put("matomoSiteId", Objects.requireNonNullElse(trackingSettings.getMatomoSiteId(), ""));
		model.put("cookieBannerEnabled", trackingSettings.isCookieBannerEnabled());

		putEnabledFeatureToggles(model);

		return renderJust(response, model);
	}

	/**
	 * Builds the bundle list in a fixed order: context, notification, drive, people, search, then
	 * one script per available core app. ImmutableSet keeps this insertion order and drops
	 * repeated URLs.
	 */
	private ImmutableSet<String> getScriptFiles(AuthorizationContext authCtx) {
		ImmutableSet.Builder<String> scriptBuilder = ImmutableSet.builder();

		if (StringUtils.isNotBlank(this._justContextLib)) {
			scriptBuilder.add(this._justContextLib);
		}
		if (StringUtils.isNotBlank(this._justNotificationLib)) {
			scriptBuilder.add(this._justNotificationLib);
		}

		scriptBuilder.add("/superdrive/bundles/superdrive.bundle.js");

		if (StringUtils.isNotBlank(this._peopleAppUrl)) {
			scriptBuilder.add(this._peopleAppUrl);
		}
		// Unlike the bundles above, this one is added without a blank check.
		scriptBuilder.add(_searchAppUrl);

		this._appConfigService.getAvailableCoreAppsConfigs(authCtx).forEach(app -> {

			switch (app.getApp()) {

				case CHAT:
					scriptBuilder.add(this._chatAppUrl);
					break;
				case NEWS:
					scriptBuilder.add(this._newsAppUrl);
					break;
				case WIKI:
					scriptBuilder.add(this._wikiAppUrl);
					break;
				case ADMIN:
					scriptBuilder.add(this._adminAppUrl);
					break;
				case AI:
					scriptBuilder.add(this._aiAppUrl);
					break;
				// These apps get no entry from this loop. The drive bundle is always added above,
				// and the people bundle is added when its URL is not blank.
				case DRIVE:
				case PEOPLE:
					break;
				default:
					// An app value not listed here fails the whole request.
					throw new IllegalArgumentException(String.valueOf(app) + " is unknown");
			}
		});

		return scriptBuilder.build();
	}

	/**
	 * Redirects to the root path.
	 */
	private @Nullable ModelAndView redirect(
		final HttpServletResponse response)
		throws IOException {
		response.sendRedirect("/");
		return null;
	}

	private ModelAndView renderJust(
		final HttpServletResponse response,
		Map<String, ?> model) {
		// The page is built per user, so it must not be cached. The response varies by User-Agent.
		response.setContentType("text/html");
		response.setHeader("Cache-Control", "max-age=0, no-store");
		response.setHeader("Vary", "User-Agent");
		return new ModelAndView("just", model);
	}

	private void putEnabledFeatureToggles(final Map<String, Object> model) {

		ImmutableMap.Builder<String, Boolean> builder = ImmutableMap.builder();

		final ImmutableMap<String, Boolean> featureToggle = builder.build();

		// The featureToggleJson key is added only when at least one toggle exists, so the template
		// must handle its absence.
		if (!featureToggle.isEmpty()) {
			model.put("featureToggleJson", new JSONObject(featureToggle).toString());
		}
	}
}
