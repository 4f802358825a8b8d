/*
 * Serves the mobile-app REST endpoints under /api/v1/mobileapps for the authenticated user whose
 * AuthorizationContext is injected into each handler. Read endpoints assemble a MobileAppsUser
 * from the stored person and a MobileAppsSettings object from tenant settings, tracking, available
 * core apps, the people API gateway config and translation support, and both are rebuilt from the
 * services on every call. Write endpoints delegate to the account and person services and turn
 * validation failures into endpoint-specific exceptions. Field visibility and editability rules
 * come from Settings through PersonUtil and decide which email data is exposed and which edits the
 * app may offer.
 */
package de.braretix.connect.api.mobileapps.controller;

import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.base.Strings;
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
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.person.business.AccountSettingsService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.util.PersonUtil;
import de.braretix.onx.tracking.TrackingService;
import de.braretix.onx.tracking.model.TrackingSettings;
import de.braretix.onx.translation.business.TranslationService;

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
@RequestMapping("/api/v1/mobileapps")
@Tag(name = "Mobile Apps")
public class MobileAppsController {

    private final AccountSettingsService _accountSettingsService;

    private final PersonService _personService;

    private final PersonSettingService _personSettingService;

    private final AppConfigService _appConfigService;

    private final PeopleApiGatewayService _peopleApiGatewayService;

    private final I18nService _i18nService;

    private final Settings _settings;

    /**
     * Platform version from the justconnect.version property, passed through to the app settings
     * unchanged.
     */
    private final String _platformVersion;

    /**
     * Built from a property prefix plus the path of the terms endpoint below, and sent to the app
     * in the settings so it can load that page.
     */
    private final String _termsPath;

    private final TranslationService _translationService;

    private final TrackingService _trackingService;

    /**
     * Defaults to true when the property is not set.
     */
    private final boolean _nativeNotificationsEnabled;

    @Autowired
    public MobileAppsController(final AccountSettingsService accountSettingsService,
                                final PersonService personService,
                                final PersonSettingService personSettingService,
                                final AppConfigService appConfigService,
                                final PeopleApiGatewayService peopleApiGatewayService,
                                final I18nService i18nService,
                                final Settings settings,
                                @Value("${justconnect.version}") final String platformVersion,
                                @Value("${commonresourceprefix}/api/v1/mobileapps/terms") final String termsPath,
                                final TranslationService translationService,
                                final TrackingService trackingService,
                                @Value("${mobile.app.settings.native-notifications-enabled:true}")
                                boolean nativeNotificationsEnabled) {
        _accountSettingsService = accountSettingsService;
        _personService = personService;
        _personSettingService = personSettingService;
        _appConfigService = appConfigService;
        _peopleApiGatewayService = peopleApiGatewayService;
        _i18nService = i18nService;
        _settings = settings;
        _platformVersion = platformVersion;
        _termsPath = termsPath;
        _translationService = translationService;
        _trackingService = trackingService;
        _nativeNotificationsEnabled = nativeNotificationsEnabled;
    }

    /**
     * Each call builds both parts fresh, so the user data and settings reflect the current state
     * of the services.
     */
    @Nonnull
    @GetMapping(path = "/info", produces = "application/json")
    @Operation(description = "Returns information about the current user and settings required for mobile apps.")
    public MobileAppsInfo mobileAppsInfo(@AuthorizedContext final AuthorizationContext authCtx) {
        return new MobileAppsInfo(mobileAppsUser(authCtx), mobileAppsSettings(authCtx));
    }

    /**
     * Texts are localized through a BasicConstants proxy for the caller's locale. All four model
     * values must be non-null, because Guava's ImmutableMap.of throws on null values.
     */
    @Nonnull
    @GetMapping(path = "/terms", produces = MediaType.TEXT_HTML_VALUE)
    @Operation(description = "Returns a HTML page containing the terms of service and privacy policy required for mobile apps.")
    public ModelAndView showTerms(@AuthorizedContext final AuthorizationContext authCtx) {
        final BasicConstants i18n = _i18nService.createProxy(BasicConstants.class, authCtx.getLocale());
        final String viewTemplate = "mobileapps_terms";
        final Map<String, String> model = ImmutableMap.of(
                "legalAgreementHeader", i18n.legalAgreementHeader(),
                "legalAgreementText", i18n.legalAgreementText(),
                "favIconUrl", _settings.getFavIconUrl(),
                "favIconImageType", _settings.getFavIconImageType()
        );
        return new ModelAndView(viewTemplate, model);
    }

    /**
     * When the tenant does not require terms acceptance nothing is recorded and the current user
     * is returned as stored; either way the returned user's terms flag comes from mobileAppsUser,
     * which is false once acceptance is stored or not required.
     */
    @Nonnull
    @PutMapping(path = "/terms/accept", produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Accepts terms of service and privacy policy for current user and returns updated user.")
    public MobileAppsUser acceptTerms(@AuthorizedContext final AuthorizationContext authCtx) {
        final PersonId currentId = authCtx.getUserId();

        if (_settings.isTermsAcceptanceRequired()) {
            acceptTerms(currentId);
        }

        return mobileAppsUser(authCtx);
    }

    /**
     * Email and password from the body go to the account settings service for the current user;
     * any ValidatableException is rethrown as a NewEmailValidationException.
     */
    @PutMapping(path = "/email")
    @Operation(description = "Updates the user's email address.")
    public void updateEmail(@RequestBody final EmailUpdate emailUpdate,
                            @AuthorizedContext final AuthorizationContext authCtx)
            throws NewEmailValidationException, WrongPasswordException {
        try {
            _accountSettingsService.updateOwnEmailAddress(emailUpdate.getEmail(), emailUpdate.getPassword(), authCtx);
        } catch (ValidatableException e) {
            throw NewEmailValidationException.fromValidatableException(e);
        }
    }

    /**
     * The new password and the current password are passed in that order; any ValidatableException
     * is rethrown as a NewPasswordValidationException.
     */
    @PutMapping(path = "/password")
    @Operation(description = "Updates the user's password.")
    public void updatePassword(@RequestBody final PasswordUpdate passwordUpdate,
                               @AuthorizedContext final AuthorizationContext authCtx)
            throws NewPasswordValidationException, WrongPasswordException {
        try {
            _accountSettingsService.updateOwnPassword(passwordUpdate.getNewPassword(), passwordUpdate.getPassword(), authCtx);
        } catch (ValidatableException e) {
            throw NewPasswordValidationException.fromValidatableException(e);
        }
    }

    /**
     * A login code is generated first because the person service's acceptTerms call takes it
     * alongside the id.
     */
    private void acceptTerms(final PersonId id) {
        final String loginCode = _personService.generateLoginCode(id);
        _personService.acceptTerms(id, loginCode);
    }

    @Nonnull
    private MobileAppsUser mobileAppsUser(final AuthorizationContext authContext) {
        final DBPerson person = _personService.getPersonByIdNotNull(authContext.getUserId());
        // A null termsAccepted counts as not accepted.
        final boolean hasAcceptedTerms = Boolean.TRUE.equals(person.getTermsAccepted());
        // The email is sent only when the person.email field is not hidden by tenant settings;
        // otherwise it is null.
        final String emailAddress = maySeeField("person.email") ? person.getEmail() : null;

        // The terms flag is true only when the tenant requires acceptance and the person has not
        // accepted; the translation language is null when no setting is present.
        return new MobileAppsUser(
                person.getId().asProfileId(),
                person.getFullName(),
                person.getFirstName(),
                person.getLastName(),
                emailAddress,
                ImageUrlUtil.imageOrDefault(person.getImage()),
                toBirthday(person.getBirthday()),
                _settings.isTermsAcceptanceRequired() && !hasAcceptedTerms,
                _personSettingService.getBackendTranslationLanguage(authContext.getUserId()).orElse(null)
        );
    }

    /**
     * Splits the date into day, month and year using a Calendar in the JVM default time zone; a
     * null date gives a null birthday.
     */
    @CheckForNull
    private Birthday toBirthday(@Nullable final DateWithoutTimezone date) {
        if (date == null) {
            return null;
        }
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, so a date in March yields 2 and the Birthday gets 3.
        return new Birthday(calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
    }

    /**
     * Gathers feature flags in the order MobileAppsSettings expects; chat and news are on only
     * when the user's available core apps include CONVERSATIONS or NEWS, and empty tracking URL or
     * site id strings become null via Strings.emptyToNull.
     */
    @Nonnull
    private MobileAppsSettings mobileAppsSettings(final AuthorizationContext authContext) {
        final TrackingSettings trackingSettings = _trackingService.getTrackingSettings(authContext);

        // Available core apps are fetched once and shared by the chat and news checks.
        final ImmutableList<UserCoreAppConfig> userAppConfigs = _appConfigService.getAvailableCoreAppsConfigs(authContext);
        final PeopleApiConfig config = _peopleApiGatewayService.config();
        return new MobileAppsSettings(
                isChatEnabled(userAppConfigs),
                isNewsEnabled(userAppConfigs),
                _settings.isDeviceLockRequired(),
                trackingSettings.isCookieBannerEnabled(),
                Strings.emptyToNull(trackingSettings.getMatomoUrl()),
                Strings.emptyToNull(trackingSettings.getMatomoSiteId()),
                mayEditField("person.new.email"),
                mayEditField("person.password"),
                mayDeleteOwnAccount(authContext),
                config.isBirthdayListEnabled(),
                config.isAbsenceNoteEnabled(),
                config.isAbsenceStatusEnabled(),
                true,
                _translationService.isBackendTranslationEnabled(authContext.getTenantId()),
                _nativeNotificationsEnabled,
                _platformVersion,
                _termsPath
        );
    }

    /**
     * A field is visible unless PersonUtil reports it hidden under the tenant's hidden person
     * fields.
     */
    private boolean maySeeField(final String fieldId) {
        final ImmutableSet<String> hiddenFields = _settings.getHiddenPersonFields();
        return !PersonUtil.isHidden(fieldId, hiddenFields);
    }

    /**
     * Editable requires both visible and not restricted, so a hidden field such as person.password
     * is never editable even when it is absent from the restricted list.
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
     * Matches by enum identity; an empty config list yields false.
     */
    private boolean isAppEnabled(final ImmutableList<UserCoreAppConfig> userAppConfigs, final CoreApp coreApp) {
        return userAppConfigs.stream()
                .anyMatch(app -> app.getApp() == coreApp);
    }

    /**
     * Checks the PERSON_DELETE action against the user's own profile id, so the flag follows the
     * same authorization rule as deleting that person.
     */
    private boolean mayDeleteOwnAccount(final AuthorizationContext authContext) {
        return authContext.may(authContext.getUserId().asProfileId(), StaticAction.PERSON_DELETE);
    }
}
