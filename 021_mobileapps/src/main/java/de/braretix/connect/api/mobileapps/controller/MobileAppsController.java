/*
 * Serves the mobile-app REST endpoints for the signed-in user, each keyed by the authorization
 * context Spring resolves for the request. The info endpoint builds a user view from the stored
 * person record and a settings view from tracking settings, available app configs and field
 * visibility rules. The terms endpoints render a localized HTML page and record acceptance, then
 * return the refreshed user. The email and password endpoints hand off to the account settings
 * service and rethrow its validation failures as the endpoint's declared exception types. The
 * controller keeps no mutable state, only injected services and two values read from properties at
 * startup.
 */
package de.braretix.connect.api.mobileapps.controller;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.mobileapps.model.EmailUpdate;
import de.braretix.connect.api.mobileapps.model.MobileAppsInfo;
import de.braretix.connect.api.mobileapps.model.MobileAppsSettings;
import de.braretix.connect.api.mobileapps.model.MobileAppsUser;
import de.braretix.connect.api.mobileapps.model.PasswordUpdate;
import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.UserAppConfig;
import de.braretix.onx.appswitcher.model.UserCoreAppConfig;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.NewEmailValidationException;
import de.braretix.onx.common.shared.model.NewPasswordValidationException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.person.business.AccountSettingsService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.util.PersonUtil;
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
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

@RestController
@ParametersAreNonnullByDefault
@RequestMapping("${api.root}/v1/mobileapps")
@Tag(name = "Mobile Apps")
public class MobileAppsController {
    private final AccountSettingsService _accountSettingsService;
    private final PersonService _personService;
    private final AppConfigService _appConfigService;
    private final I18nService _i18nService;
    private final Settings _settings;
    /**
     * Injected from the platform version property and copied unchanged into every settings
     * response.
     */
    private final String _platformVersion;
    /**
     * Built from the common resource prefix, the API root and "/v1/mobileapps/terms", the same
     * path served by showTerms, so clients can open the terms page from the settings response.
     */
    private final String _termsPath;
    private final TrackingService _trackingService;

    /**
     * Spring resolves both property placeholders once at construction; a missing property fails
     * startup rather than a request.
     */
    @Autowired
    public MobileAppsController(AccountSettingsService accountSettingsService,
                                PersonService personService,
                                AppConfigService appConfigService,
                                I18nService i18nService,
                                Settings settings,
                                @Value("${justconnect.version}") String platformVersion,
                                @Value("${commonresourceprefix}${api.root}/v1/mobileapps/terms") String termsPath,
                                TrackingService trackingService) {
        _accountSettingsService = accountSettingsService;
        _personService = personService;
        _appConfigService = appConfigService;
        _i18nService = i18nService;
        _settings = settings;
        _platformVersion = platformVersion;
        _termsPath = termsPath;
        _trackingService = trackingService;
    }

    @GetMapping(path = "/info", produces = APPLICATION_JSON_VALUE)
    @Operation(description = "Returns information about the current user and settings required for mobile apps.")
    @Nonnull
    public MobileAppsInfo mobileAppsInfo(final @AuthorizedContext AuthorizationContext authCtx) {
        // The user lookup needs only the id, while the settings step takes the whole context
        // because tracking and app availability are read from it.
        final PersonId currentId = authCtx.getUserId();

        return new MobileAppsInfo(mobileAppsUser(currentId), mobileAppsSettings(authCtx));
    }

    /**
     * Exposes only the mobile tracking flag; the cookie banner flag from the same tracking
     * settings goes out through the info endpoint instead.
     */
    @GetMapping(path = "/trackingEnabled", produces = APPLICATION_JSON_VALUE)
    public boolean trackingEnabled(final @AuthorizedContext AuthorizationContext authCtx) {
        return _trackingService.getTrackingSettings(authCtx).isMobileTrackingEnabled();
    }

    @GetMapping(path = "/terms", produces = MediaType.TEXT_HTML_VALUE)
    @Operation(description = "Returns a HTML page containing the terms of service and privacy policy required for mobile apps.")
    @Nonnull
    public ModelAndView showTerms(final @AuthorizedContext AuthorizationContext authCtx) {
        // The proxy reads BasicConstants texts in the request's locale, so the header and body of
        // the terms page follow the user's language.
        final BasicConstants i18n = _i18nService.createProxy(BasicConstants.class,
                                                            authCtx.getLocale());

        final String viewTemplate = "mobileapps_terms";
        // ImmutableMap.of rejects null values, so a missing favicon URL or image type in the
        // settings makes this request fail instead of rendering the page.
        final Map<String, String> model = ImmutableMap.of("legalAgreementHeader", i18n.legalAgreementHeader(),
                                                          "legalAgreementText", i18n.legalAgreementText(),
                                                          "favIconUrl", _settings.getFavIconUrl(),
                                                          "favIconImageType", _settings.getFavIconImageType());

        return new ModelAndView(viewTemplate, model);
    }

    @PutMapping(path = "/terms/accept", produces = APPLICATION_JSON_VALUE)
    @Operation(description = "Accepts terms of service and privacy policy for current user and returns updated user.")
    @Nonnull
    public MobileAppsUser acceptTerms(final @AuthorizedContext AuthorizationContext authCtx) {
        final PersonId currentId = authCtx.getUserId();

        // When acceptance is not required, nothing is written, and the returned user still reports
        // no pending terms because that flag also depends on this setting.
        if (_settings.isTermsAcceptanceRequired()) {
            acceptTerms(currentId);
        }

        return mobileAppsUser(currentId);
    }

    @PutMapping(path = "/email")
    @Operation(description = "Updates the user's email address.")
    public void updateEmail(final @RequestBody EmailUpdate emailUpdate,
                            final @AuthorizedContext AuthorizationContext authCtx)
            throws NewEmailValidationException, WrongPasswordException {

        try {
            // The current password travels with the new address; a WrongPasswordException passes
            // straight through, while validation failures are translated below.
            _accountSettingsService.updateOwnEmailAddress(emailUpdate.getEmail(), emailUpdate.getPassword(), authCtx);
        } catch (ValidatableException e) {
            throw NewEmailValidationException.fromValidatableException(e);
        }
    }

    @PutMapping(path = "/password")
    @Operation(description = "Updates the user's password.")
    public void updatePassword(final @RequestBody PasswordUpdate passwordUpdate,
                               final @AuthorizedContext AuthorizationContext authCtx)
            throws NewPasswordValidationException, WrongPasswordException {

        try {
            // The new password comes first and the current password second, matching the service's
            // parameter order.
            _accountSettingsService.updateOwnPassword(passwordUpdate.getNewPassword(),
                                                      passwordUpdate.getPassword(),
                                                      authCtx);
        } catch (ValidatableException e) {
            // Converting here keeps the thrown type to the two exceptions this endpoint declares.
            throw NewPasswordValidationException.fromValidatableException(e);
        }
    }

    /**
     * A login code is generated first because acceptance is recorded together with that code.
     */
    private void acceptTerms(final PersonId id) {
        final String loginCode = _personService.generateLoginCode(id);
        _personService.acceptTerms(id, loginCode);
    }

    @Nonnull
    private MobileAppsUser mobileAppsUser(final PersonId id) {
        final DBPerson person = _personService.getPersonByIdNotNull(id);
        // A null acceptance value counts as not accepted, the same as false.
        final boolean hasAcceptedTerms = Boolean.TRUE.equals(person.getTermsAccepted());

        // The email is left out as null whenever the settings list "person.email" among the hidden
        // person fields.
        final String emailAddress = maySeeField("person.email") ? person.getEmail() : null;

        return new MobileAppsUser(person.getId().asProfileId(),
                                  person.getFullName(),
                                  person.getFirstName(),
                                  person.getLastName(),
                                  emailAddress,
                                  ImageUrlUtil.imageOrDefault(person.getImage()),
                                  _settings.isTermsAcceptanceRequired() && !hasAcceptedTerms);
    }

    @Nonnull
    private MobileAppsSettings mobileAppsSettings(final AuthorizationContext authContext) {
        final TrackingSettings trackingSettings = _trackingService.getTrackingSettings(authContext);
        final ImmutableList<UserAppConfig> userAppConfigs = _appConfigService.getAvailableAppConfigs(authContext);

        // Email and password changes are offered per field id, so hiding or restricting
        // "person.new.email" or "person.password" turns off only that option.
        return new MobileAppsSettings(isChatEnabled(userAppConfigs),
                                      isNewsEnabled(userAppConfigs),
                                      _settings.isDeviceLockRequired(),
                                      trackingSettings.isCookieBannerEnabled(),
                                      mayEditField("person.new.email"),
                                      mayEditField("person.password"),
                                      _platformVersion,
                                      _termsPath);
    }

    /**
     * Visibility is checked afresh on each call against the current hidden-field set in the
     * settings.
     */
    private boolean maySeeField(final String fieldId) {
        final ImmutableSet<String> hiddenFields = _settings.getHiddenPersonFields();
        return !PersonUtil.isHidden(fieldId, hiddenFields);
    }

    private boolean mayEditField(final String fieldId) {
        final ImmutableList<String> restrictedFields = _settings.getModificationRestrictedPersonFields();
        // A hidden field is never editable: "person.password" listed as hidden gives false even
        // when it is not restricted.
        return maySeeField(fieldId) && !PersonUtil.isRestricted(fieldId, restrictedFields);
    }

    private boolean isChatEnabled(final ImmutableList<UserAppConfig> userAppConfigs) {
        return isAppEnabled(userAppConfigs, CoreApp.CONVERSATIONS);
    }

    private boolean isNewsEnabled(final ImmutableList<UserAppConfig> userAppConfigs) {
        return isAppEnabled(userAppConfigs, CoreApp.NEWS);
    }

    /**
     * Only core app entries count, matched by their enum value; other config types are ignored,
     * and an empty list gives false.
     */
    private boolean isAppEnabled(final ImmutableList<UserAppConfig> userAppConfigs, final CoreApp coreApp) {
        return userAppConfigs.stream().anyMatch(
                app -> (app instanceof UserCoreAppConfig) && (((UserCoreAppConfig) app).getApp() == coreApp));
    }
}
