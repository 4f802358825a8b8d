/*
 * Serves the mobile-app endpoints under /v1/mobileapps: an info call that joins the current user's
 * profile with client settings, a terms page rendered from localized strings and favicon settings,
 * and an accept call that records acceptance and returns the refreshed user. The info and accept
 * calls both build their user through mobileAppsUser, so the flag for pending terms is computed
 * the same way in both. The injected services are held in final fields and are only read by the
 * handlers.
 */
package de.braretix.connect.api.mobileapps.controller;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.collect.ImmutableMap;

import de.braretix.connect.api.mobileapps.model.MobileAppsInfo;
import de.braretix.connect.api.mobileapps.model.MobileAppsSettings;
import de.braretix.connect.api.mobileapps.model.MobileAppsUser;
import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.UserCoreAppConfig;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.tracking.TrackingService;
import de.braretix.onx.tracking.model.TrackingSettings;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

@RestController
@ParametersAreNonnullByDefault
@RequestMapping(value = "${api.root}" + "/v1/mobileapps")
@Tag(name = "Mobile Apps")
public class MobileAppsController {

	private final PersonService _personService;
	private final AppConfigService _appConfigService;
	private final I18nService _i18nService;
	private final Settings _settings;
	private final String _platformVersion;
	/**
	 * Built from the resource prefix, the API root and the terms route, so clients get a full path
	 * to the showTerms endpoint below.
	 */
	private final String _termsPath;
	private final TrackingService _trackingService;

	@Autowired
	public MobileAppsController(//
			final PersonService personService, //
			final AppConfigService appConfigService, //
			final I18nService i18nService, //
			final Settings settings, //
			@Value("${justconnect.version}") final String platformVersion, //
			@Value("${commonresourceprefix}" + "${api.root}" + "/v1/mobileapps/terms") final String termsPath,
			final TrackingService trackingService) {
		_personService = personService;
		_appConfigService = appConfigService;
		_i18nService = i18nService;
		_settings = settings;
		_platformVersion = platformVersion;
		_termsPath = termsPath;
		_trackingService = trackingService;
	}

	@Nonnull
	@GetMapping(path = "/info", produces = MediaType.APPLICATION_JSON_VALUE)
	@Operation(description = "Returns information about the current user and settings required for mobile apps.")
	public MobileAppsInfo mobileAppsInfo(@AuthorizedContext final AuthorizationContext authCtx) {
		// The user and the settings come from the same request context, so both describe the
		// caller.
		final PersonId currentId = authCtx.getUserId();
		return new MobileAppsInfo(mobileAppsUser(currentId), mobileAppsSettings(authCtx));
	}

	@Nonnull
	@GetMapping(path = "/terms", produces = MediaType.TEXT_HTML_VALUE)
	@Operation(description = "Returns a HTML page containing the terms of service and privacy policy required for mobile apps.")
	public ModelAndView showTerms(@AuthorizedContext final AuthorizationContext authCtx) {
		// The proxy returns the legal texts in the locale of the request.
		final BasicConstants i18n = _i18nService.createProxy(BasicConstants.class, authCtx.getLocale());
		final String viewTemplate = "mobileapps_terms";
		// Guava's ImmutableMap.of throws NullPointerException on a null value, so each of the four
		// strings must be non-null for the page to render.
		final Map<String, String> model = ImmutableMap.of(
				"legalAgreementHeader", i18n.legalAgreementHeader(), //
				"legalAgreementText", i18n.legalAgreementText(), //
				"favIconUrl", _settings.getFavIconUrl(), //
				"favIconImageType", _settings.getFavIconImageType());
		return new ModelAndView(viewTemplate, model);
	}

	@Nonnull
	@PutMapping(path = "/terms/accept", produces = MediaType.APPLICATION_JSON_VALUE)
	@Operation(description = "Accepts terms of service and privacy policy for current user and returns updated user.")
	public MobileAppsUser acceptTerms(@AuthorizedContext final AuthorizationContext authCtx) {
		final PersonId currentId = authCtx.getUserId();
		// When acceptance is not required, nothing is recorded and the current user is returned
		// unchanged. Earlier acceptance is not checked, so a repeated call records acceptance
		// again.
		if (_settings.isTermsAcceptanceRequired()) {
			acceptTerms(currentId);
		}
		return mobileAppsUser(currentId);
	}

	private void acceptTerms(final PersonId id) {
		// A fresh login code is generated first because acceptTerms takes it as its second
		// argument.
		final String loginCode = _personService.generateLoginCode(id);
		_personService.acceptTerms(id, loginCode);
	}

	@Nonnull
	private MobileAppsUser mobileAppsUser(final PersonId id) {
		final DBPerson person = _personService.getPersonByIdNotNull(id);
		// The stored value is a Boolean, so null counts as not accepted.
		final boolean hasAcceptedTerms = Boolean.TRUE.equals(person.getTermsAccepted());
		// The last argument is true only when acceptance is required and still missing. For
		// example, required with termsAccepted null gives true, and not required gives false
		// whatever is stored.
		return new MobileAppsUser(//
				person.getId().asProfileId(), //
				person.getFullName(), //
				person.getFirstName(), //
				person.getLastName(), //
				ImageUrlUtil.imageOrDefault(person.getImage()),
				_settings.isTermsAcceptanceRequired() && !hasAcceptedTerms);
	}

	@Nonnull
	private MobileAppsSettings mobileAppsSettings(final AuthorizationContext authContext) {
		// Tracking settings are resolved for this context and supply only the cookie-banner flag.
		final TrackingSettings trackingSettings = _trackingService.getTrackingSettings(authContext);
		return new MobileAppsSettings(//
				isChatEnabled(authContext), //
				_settings.isDeviceLockRequired(), //
				trackingSettings.isCookieBannerEnabled(), //
				_platformVersion, //
				_termsPath);
	}

	private boolean isChatEnabled(final AuthorizationContext authContext) {
		// True when any available config is a UserCoreAppConfig for CONVERSATIONS. Other config
		// types are skipped, and an empty list gives false.
		return _appConfigService.getAvailableAppConfigs(authContext).stream() //
				.anyMatch(app -> app instanceof UserCoreAppConfig //
						&& ((UserCoreAppConfig) app).getApp() == CoreApp.CONVERSATIONS);
	}
}
