/*
 * Serves the REST endpoints a mobile app uses for the signed-in user. They return a combined info
 * payload of profile and app settings and an HTML terms page, record terms acceptance, and change
 * the email address and password. Private helpers build the user view from the person record and
 * the settings view from global Settings, tracking settings and per-field visibility and edit
 * rules. acceptTerms returns that same user view after recording acceptance. Field rules compose,
 * so a field that is hidden counts as not editable. Validation failures from the account service
 * are converted into the exception types that the email and password endpoints declare.
 */
package de.braretix.api.connect.mobileapps.controller;

import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.api.connect.mobileapps.model.Birthday;
import de.braretix.api.connect.mobileapps.model.EmailUpdate;
import de.braretix.api.connect.mobileapps.model.MobileAppsInfo;
import de.braretix.api.connect.mobileapps.model.MobileAppsSettings;
import de.braretix.api.connect.mobileapps.model.MobileAppsUser;
import de.braretix.api.connect.mobileapps.model.PasswordUpdate;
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

import org.jspecify.annotations.Nullable;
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
@RequestMapping("/api/v1/mobileapps")
@Tag(name = "Mobile Apps")
public class MobileAppsController {
    /**
     * Handed to apps in the settings payload; it points at the showTerms endpoint under this
     * class's request mapping, with a leading path segment in front.
     */
    private static final String TERMS_PATH = "/toro/api/v1/mobileapps/terms";

    private final AccountSettingsService _accountSettingsService;
    private final PersonService _personService;
    private final PersonSettingService _personSettingService;
    private final I18nService _i18nService;
    private final Settings _settings;
    /**
     * Read from the justconnect.version property and passed to apps unchanged in the settings
     * payload.
     */
    private final String _platformVersion;
    private final TranslationService _translationService;
    private final TrackingService _trackingService;

    @Autowired
    public MobileAppsController(
                final AccountSettingsService accountSettingsService,
                final PersonService personService,
                final PersonSettingService personSettingService,
                final I18nService i18nService,
                final Settings settings,
                @Value("${justconnect.version}") final String platformVersion,
                final TranslationService translationService,
                final TrackingService trackingService) {
        _accountSettingsService = accountSettingsService;
        _personService = personService;
        _personSettingService = personSettingService;
        _i18nService = i18nService;
        _settings = settings;
        _platformVersion =  platformVersion;
        _translationService = translationService;
        _trackingService = trackingService;
    }

    @GetMapping(
        path = "/info",
        produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(
            description = "Returns information about the current user and settings required for mobile apps.")
    public MobileAppsInfo mobileAppsInfo(@AuthorizedContext final AuthorizationContext authCtx) {
        // The two helpers work independently: one loads the person record, the other loads
        // tracking settings and evaluates permissions and field rules.
        return new MobileAppsInfo(mobileAppsUser(authCtx), mobileAppsSettings(authCtx));
    }

    @GetMapping(
        path = "/terms",
        produces = MediaType.TEXT_HTML_VALUE)
    @Operation(
            description =
            "Returns a HTML page containing the terms of service and privacy policy required for mobile apps.")
    public ModelAndView showTerms(@AuthorizedContext final AuthorizationContext authCtx) {
        // The legal header and text are resolved in the caller's locale.
        final BasicConstants i18n =
                _i18nService.createProxy(BasicConstants.class, authCtx.getLocale());
        final String viewTemplate = "mobileapps_terms";
        // Guava's ImmutableMap.of rejects null values, so each translation and favicon setting
        // must be non-null or building the model throws.
        final Map<String, String> model =
                ImmutableMap.of(
                        "legalAgreementHeader", i18n.legalAgreementHeader(),
                        "legalAgreementText", i18n.legalAgreementText(),
                        "favIconUrl", _settings.getFavIconUrl(),
                        "favIconImageType", _settings.getFavIconImageType());
        // The model is rendered by the template named mobileapps_terms as an HTML page.
        return new ModelAndView(viewTemplate, model);
    }

    @PutMapping(
        path = "/terms/accept",
        produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(
            description =
            "Accepts terms of service and privacy policy for current user and returns updated user.")
    public MobileAppsUser acceptTerms(@AuthorizedContext final AuthorizationContext authCtx) {
        final PersonId currentId = authCtx.getUserId();
        // When acceptance is not required nothing is recorded, and the returned user's
        // pending-terms flag is false anyway.
        if (_settings.isTermsAcceptanceRequired()) {
            acceptTerms(currentId);
        }
        return mobileAppsUser(authCtx);
    }

    @PutMapping(
        path = "/email")
    @Operation(
            description =
            "Updates the user's email address.")
    public void updateEmail(
                @RequestBody final EmailUpdate emailUpdate,
                @AuthorizedContext final AuthorizationContext authCtx)
            throws NewEmailValidationException, WrongPasswordException {
        try {
            _accountSettingsService.updateOwnEmailAddress(
                    emailUpdate.getEmail(),
                    emailUpdate.getPassword(),
                    authCtx);
        } catch (final ValidatableException e) {
            // Converts the generic validation error into the email-specific exception this
            // endpoint declares.
            throw NewEmailValidationException.fromValidatableException(e);
        }
    }

    @PutMapping(
            path = "/password")
    @Operation(
            description =
                    "Updates the user's password.")
    public void updatePassword(
                @RequestBody final PasswordUpdate passwordUpdate,
                @AuthorizedContext final AuthorizationContext authCtx)
            throws NewPasswordValidationException, WrongPasswordException {
        try {
            // The new password comes first, followed by the request's password field, and the auth
            // context identifies whose account changes.
            _accountSettingsService.updateOwnPassword(
                    passwordUpdate.getNewPassword(),
                    passwordUpdate.getPassword(),
                    authCtx);
        } catch (final ValidatableException e) {
            throw NewPasswordValidationException.fromValidatableException(e);
        }
    }

    /**
     * A login code is generated for the person first because acceptTerms takes that code together
     * with the person id.
     */
    private void acceptTerms(final PersonId id) {
        final String loginCode = _personService.generateLoginCode(id);
        _personService.acceptTerms(id, loginCode);
    }

    private MobileAppsUser mobileAppsUser(final AuthorizationContext authContext) {
        final DBPerson person = _personService.getPersonByIdNotNull(authContext.getUserId());
        // A null termsAccepted is treated as not accepted, because only Boolean.TRUE compares
        // equal here.
        final boolean hasAcceptedTerms = Boolean.TRUE.equals(person.getTermsAccepted());
        // The email is sent as null when "person.email" is among the configured hidden person
        // fields.
        final String emailAddress =
                maySeeField("person.email") ? person.getEmail() : null;

        // The terms flag is true only when acceptance is required and not yet given, e.g. required
        // with termsAccepted null gives true; the translation language is null when none is set.
        return new MobileAppsUser(
                person.getId().asProfileId(),
                person.getFullName(),
                person.getFirstName(),
                person.getLastName(),
                emailAddress,
                ImageUrlUtil.imageOrDefault(person.getImage()),
                toBirthday(person.getBirthday()),
                _settings.isTermsAcceptanceRequired() && !hasAcceptedTerms,
                _personSettingService
                        .getTranslationLanguage(authContext.getUserId())
                        .orElse(null));
    }

    /**
     * A person without a birthday yields a null Birthday instead of failing.
     */
    private @Nullable Birthday toBirthday(final @Nullable DateWithoutTimezone date) {
        if (date == null) {
            return null;
        }
        // Calendar.getInstance uses the default time zone and locale to split the date into its
        // fields.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, so a March date reads as 2 and is sent as 3.
        return new Birthday(
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.YEAR));
    }

    private MobileAppsSettings mobileAppsSettings(final AuthorizationContext authContext) {
        // Tracking settings are looked up per authorization context, not taken from the global
        // Settings.
        final TrackingSettings trackingSettings = _trackingService.getTrackingSettings(authContext);

        // Strings.emptyToNull sends an empty Matomo URL or site id as null, so apps see one
        // representation for unset values.
        return new MobileAppsSettings(
                _settings.isDeviceLockRequired(),
                trackingSettings.isCookieBannerEnabled(),
                Strings.emptyToNull(trackingSettings.getMatomoUrl()),
                Strings.emptyToNull(trackingSettings.getMatomoSiteId()),
                mayEditField("person.new.email"),
                mayEditField("person.password"),
                mayDeleteOwnAccount(authContext),
                _translationService.isTranslationEnabled(authContext.getTenantId()),
                _platformVersion,
                TERMS_PATH,
                _settings.isMobileEditWikiArticleEnabled(),
                _settings.isWikiApprovalProcessEnabled(),
                _settings.isNewsArchiveEnabled());
    }

    /**
     * A field is visible unless PersonUtil.isHidden matches it against the configured hidden
     * person fields.
     */
    private boolean maySeeField(final String fieldId) {
        final ImmutableSet<String> hiddenFields = _settings.getHiddenPersonFields();
        return !PersonUtil.isHidden(fieldId, hiddenFields);
    }

    private boolean mayEditField(final String fieldId) {
        final ImmutableList<String> restrictedFields =
                _settings.getModificationRestrictedPersonFields();
        // Editing needs visibility as well, so a hidden field is never editable, even when it is
        // not in the restricted list.
        return maySeeField(fieldId) && !PersonUtil.isRestricted(fieldId, restrictedFields);
    }

    private boolean mayDeleteOwnAccount(final AuthorizationContext authContext) {
        final PersonId userId = authContext.getUserId();
        // Requires PERSON_DELETE on the user's own profile, and still returns false when the
        // person service reports the account as managed by SCIM.
        return authContext.may(userId.asProfileId(), StaticAction.PERSON_DELETE)
                && !_personService.isManagedByScim(userId);
    }
}
