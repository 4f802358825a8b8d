/*
 * Serves the REST endpoints a mobile app uses for the signed-in user: an info call that bundles
 * the user's profile with app settings, an HTML terms page, terms acceptance, and email and
 * password changes. Each endpoint takes the caller from the injected AuthorizationContext. Private
 * helpers turn the stored person, global Settings, tracking settings, available core apps and the
 * people gateway config into the MobileAppsUser and MobileAppsSettings models. The hidden and
 * restricted person-field lists in Settings decide both whether the email is sent and whether the
 * edit flags are set.
 */
package de.braretix.connect.api.mobileapps.controller;

import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.mobileapps.model.Birthday;
import de.braretix.connect.api.mobileapps.model.EmailUpdate;
import de.braretix.connect.api.mobileapps.model.MobileAppsInfo;
import de.braretix.connect.api.mobileapps.model.MobileAppsSettings;
import de.braretix.connect.api.mobileapps.model.MobileAppsUser;
import de.braretix.connect.api.mobileapps.model.PasswordUpdate;
import de.braretix.connect.api.mobileapps.model.PeopleApiConfig;
import de.braretix.connect.api.mobileapps.service.PeopleApiGatewayService;
import de.braretix.onx.appswitcher.business.AppConfigService;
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
import de.braretix.onx.translation.business.TranslationService;
import de.braretix.onx.translation.model.TranslationLanguage;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Calendar;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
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
    private final PeopleApiGatewayService _peopleApiGatewayService;
    private final I18nService _i18nService;
    private final Settings _settings;
    /**
     * Platform version string injected from a property and passed unchanged into every
     * MobileAppsSettings this controller builds.
     */
    private final String _platformVersion;
    /**
     * Absolute path of the terms page, sent to the app inside MobileAppsSettings.
     */
    private final String _termsPath;
    private final TranslationService _translationService;
    private final TrackingService _trackingService;

    /**
     * Both strings come from properties. The terms path joins the common resource prefix, the API
     * root and the same /v1/mobileapps/terms route that showTerms serves.
     */
    @Autowired
    public MobileAppsController(
            final AccountSettingsService accountSettingsService,
            final PersonService personService,
            final AppConfigService appConfigService,
            final PeopleApiGatewayService peopleApiGatewayService,
            final I18nService i18nService,
            final Settings settings,
            @Value("${justconnect.version}") final String platformVersion,
            @Value("${commonresourceprefix}${api.root}/v1/mobileapps/terms") final String termsPath,
            final TranslationService translationService,
            final TrackingService trackingService) {
        _accountSettingsService = accountSettingsService;
        _personService = personService;
        _appConfigService = appConfigService;
        _peopleApiGatewayService = peopleApiGatewayService;
        _i18nService = i18nService;
        _settings = settings;
        _platformVersion = platformVersion;
        _termsPath = termsPath;
        _translationService = translationService;
        _trackingService = trackingService;
    }

    /**
     * Builds both halves for the same caller. The user half needs only the id, but the settings
     * half takes the whole context because the tracking and core-app lookups are made per context.
     */
    @Nonnull
    @GetMapping(path = "/info", produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Returns information about the current user and settings required for mobile apps.")
    public MobileAppsInfo mobileAppsInfo(@AuthorizedContext final AuthorizationContext authCtx) {
        final PersonId currentId = authCtx.getUserId();
        return new MobileAppsInfo(mobileAppsUser(currentId), mobileAppsSettings(authCtx));
    }

    @Nonnull
    @GetMapping(path = "/terms", produces = MediaType.TEXT_HTML_VALUE)
    @Operation(description = "Returns a HTML page containing the terms of service and privacy policy required for mobile apps.")
    public ModelAndView showTerms(@AuthorizedContext final AuthorizationContext authCtx) {
        // The message proxy is created for the request's locale, so the header and text come from
        // the caller's language bundle.
        final BasicConstants i18n = _i18nService.createProxy(BasicConstants.class, authCtx.getLocale());
        final String viewTemplate = "mobileapps_terms";
        // ImmutableMap.of rejects null keys and values, so every one of these four values must be
        // non-null or the page is not rendered.
        final Map<String, String> model =
            ImmutableMap.of(
                "legalAgreementHeader", i18n.legalAgreementHeader(),
                "legalAgreementText", i18n.legalAgreementText(),
                "favIconUrl", _settings.getFavIconUrl(),
                "favIconImageType", _settings.getFavIconImageType());
        return new ModelAndView(viewTemplate, model);
    }

    /**
     * When Settings does not require acceptance, nothing is stored but the current user is still
     * returned; its pending-terms flag is then false whatever the stored value is.
     */
    @Nonnull
    @PutMapping(path = "/terms/accept", produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Accepts terms of service and privacy policy for current user and returns updated user.")
    public MobileAppsUser acceptTerms(@AuthorizedContext final AuthorizationContext authCtx) {
        final PersonId currentId = authCtx.getUserId();

        if (_settings.isTermsAcceptanceRequired()) {
            acceptTerms(currentId);
        }

        return mobileAppsUser(currentId);
    }

    @PutMapping(path = "/email")
    @Operation(description = "Updates the user's email address.")
    public void updateEmail(
            @RequestBody final EmailUpdate emailUpdate,
            @AuthorizedContext final AuthorizationContext authCtx)
            throws NewEmailValidationException, WrongPasswordException {

        // The new address is sent together with the current password and the caller's context. Any
        // ValidatableException from the service is rethrown as NewEmailValidationException, so the
        // endpoint reports one email-specific type.
        try {
            _accountSettingsService.updateOwnEmailAddress(
                    emailUpdate.getEmail(), emailUpdate.getPassword(), authCtx);
        } catch (final ValidatableException e) {
            throw NewEmailValidationException.fromValidatableException(e);
        }
    }

    @PutMapping(path = "/password")
    @Operation(description = "Updates the user's password.")
    public void updatePassword(
            @RequestBody final PasswordUpdate passwordUpdate,
            @AuthorizedContext final AuthorizationContext authCtx)
            throws NewPasswordValidationException, WrongPasswordException {

        // The arguments go as new password first, then current password. A ValidatableException is
        // rethrown as NewPasswordValidationException, mirroring updateEmail.
        try {
            _accountSettingsService.updateOwnPassword(
                    passwordUpdate.getNewPassword(), passwordUpdate.getPassword(), authCtx);
        } catch (final ValidatableException e) {
            throw NewPasswordValidationException.fromValidatableException(e);
        }
    }

    /**
     * A login code is generated for the person first and then handed to acceptTerms, so these two
     * calls must stay in this order.
     */
    private void acceptTerms(final PersonId id) {
        final String loginCode = _personService.generateLoginCode(id);
        _personService.acceptTerms(id, loginCode);
    }

    @Nonnull
    private MobileAppsUser mobileAppsUser(final PersonId id) {
        final DBPerson person = _personService.getPersonByIdNotNull(id);
        // A null stored value counts as not accepted, because only Boolean.TRUE passes this check.
        final boolean hasAcceptedTerms = Boolean.TRUE.equals(person.getTermsAccepted());
        // When "person.email" is in the hidden fields, the user model carries a null email instead
        // of the stored address.
        final String emailAddress = maySeeField("person.email") ? person.getEmail() : null;

        return new MobileAppsUser(
                person.getId().asProfileId(),
                person.getFullName(),
                person.getFirstName(),
                person.getLastName(),
                emailAddress,
                ImageUrlUtil.imageOrDefault(person.getImage()),
                toBirthday(person.getBirthday()),
                _settings.isTermsAcceptanceRequired() && !hasAcceptedTerms,
                _translationService.preferredTranslationLanguage(person.getId()).orElse(null));
    }

    @CheckForNull
    private Birthday toBirthday(@Nullable final DateWithoutTimezone date) {
        // A person without a birthday yields no Birthday, and the user model receives null.
        if (date == null) {
            return null;
        }

        // The date is split into parts through a Calendar in the JVM's default time zone and
        // locale.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Calendar.MONTH counts from zero, hence the +1. For example, a date in March reads MONTH
        // 2 and is sent as month 3.
        return new Birthday(
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.YEAR));
    }

    @Nonnull
    private MobileAppsSettings mobileAppsSettings(final AuthorizationContext authContext) {
        final TrackingSettings trackingSettings = _trackingService.getTrackingSettings(authContext);
        final ImmutableList<UserCoreAppConfig> userAppConfigs =
                _appConfigService.getAvailableCoreAppsConfigs(authContext);
        final PeopleApiConfig config = _peopleApiGatewayService.config();

        // Nine of these arguments are booleans matched by position to the MobileAppsSettings
        // constructor, so reordering them still compiles but swaps flags.
        return new MobileAppsSettings(
                isChatEnabled(userAppConfigs),
                isNewsEnabled(userAppConfigs),
                _settings.isDeviceLockRequired(),
                trackingSettings.isCookieBannerEnabled(),
                trackingSettings.isMobileTrackingEnabled(),
                mayEditField("person.new.email"),
                mayEditField("person.password"),
                config.isAbsenceEnabled(),
                config.isBirthdayListEnabled(),
                _platformVersion,
                _termsPath);
    }

    /**
     * Visibility is decided only by the hidden-field set from Settings, read anew on each call.
     */
    private boolean maySeeField(final String fieldId) {
        final ImmutableSet<String> hiddenFields = _settings.getHiddenPersonFields();
        return !PersonUtil.isHidden(fieldId, hiddenFields);
    }

    /**
     * Editing needs visibility first. For example, a field that is hidden but not restricted is
     * still reported as not editable.
     */
    private boolean mayEditField(final String fieldId) {
        final ImmutableList<String> restrictedFields = _settings.getModificationRestrictedPersonFields();
        return maySeeField(fieldId) && !PersonUtil.isRestricted(fieldId, restrictedFields);
    }

    private boolean isChatEnabled(final ImmutableList<UserCoreAppConfig> userAppConfigs) {
        return isAppEnabled(userAppConfigs, CoreApp.CONVERSATIONS);
    }

    private boolean isNewsEnabled(final ImmutableList<UserCoreAppConfig> userAppConfigs) {
        return isAppEnabled(userAppConfigs, CoreApp.NEWS);
    }

    /**
     * True when any available core-app config names the given app, compared by enum identity; an
     * empty list gives false.
     */
    private boolean isAppEnabled(final ImmutableList<UserCoreAppConfig> userAppConfigs, final CoreApp coreApp) {
        return userAppConfigs.stream().anyMatch(app -> app.getApp() == coreApp);
    }
}
