package de.braretix.api.profile.controller;

import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.collect.Sets;

import de.braretix.api.profile.exception.ResourceNotFoundException;
import de.braretix.api.profile.model.AccountSettings;
import de.braretix.api.profile.model.DesktopSettings;
import de.braretix.api.profile.model.EmailNotificationSettings;
import de.braretix.api.profile.model.EmailSettings;
import de.braretix.api.profile.model.MFASettings;
import de.braretix.api.profile.model.MobileSettings;
import de.braretix.api.profile.model.Password;
import de.braretix.api.profile.model.UpdateEmailAddress;
import de.braretix.api.profile.model.UpdateEmailNotificationSettings;
import de.braretix.api.profile.model.UpdatePassword;
import de.braretix.onx.auth.AuthInternalConnector;
import de.braretix.onx.auth.model.TOTPSecret;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.NewEmailValidationException;
import de.braretix.onx.common.shared.model.NewPasswordValidationException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mobile.MobilePushTokenDeletionService;
import de.braretix.onx.person.business.AccountSettingsService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.EmailNotificationSettingsBean;
import de.braretix.onx.security.service.MobileLogoutService;
import de.braretix.permission.client.model.Role;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;

import java.util.Objects;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The REST Controller to manage a Profile's AccountSettings
 */
@RestController
@RequestMapping(path = "/profile/account/api/v1")
@Tag(name = "AccountSettings")
public class AccountSettingsController {

    public static final int MAX_EMAIL_LENGTH = 250;

    private final AccountSettingsService _accountSettingsService;
    private final PersonService _personService;
    private final Settings _settings;
    private final MobileLogoutService _mobileLogoutService;
    private final AuthInternalConnector _authInternalConnector;
    private final MobilePushTokenDeletionService _mobilePushTokenDeletionService;
    /**
     * Used only by deleteAccount to end the caller's servlet session.
     */
    private final HttpServletRequest _httpServletRequest;

    /**
     * Creates the rest controller for account settings of profiles
     *
     * @param accountSettingsService         the accountSettings service of profiles
     * @param personService                  the person service
     * @param settings                       the settings service
     * @param mobileLogoutService            the mobileLogoutService
     * @param authInternalConnector          the authInternalConnector
     * @param mobilePushTokenDeletionService the mobilePushTokenDeletionService
     * @param httpServletRequest             the httpServletRequest
     */
    @Autowired
    public AccountSettingsController(final AccountSettingsService accountSettingsService,
                                     final PersonService personService,
                                     final Settings settings,
                                     final MobileLogoutService mobileLogoutService,
                                     final AuthInternalConnector authInternalConnector,
                                     final MobilePushTokenDeletionService mobilePushTokenDeletionService,
                                     final HttpServletRequest httpServletRequest) {

        _accountSettingsService = accountSettingsService;
        _personService = personService;
        _settings = settings;
        _mobileLogoutService = mobileLogoutService;
        _authInternalConnector = authInternalConnector;
        _mobilePushTokenDeletionService = mobilePushTokenDeletionService;
        _httpServletRequest = httpServletRequest;
    }

    /**
     * retrieve account settings
     *
     * @param profileId   used to identify the correct user info
     * @param authContext -
     * @return profile's account settings
     */
    @GetMapping(path = "/{profileId}/settings", produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "retrieve account related settings")
    public AccountSettings getAccountSettings(@PathVariable("profileId") final ProfileId profileId,
                                              @AuthorizedContext final AuthorizationContext authContext) {
        // Permission is checked before the lookup, so a caller without the right gets the check's
        // result rather than a not-found answer.
        authContext.check(profileId, StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS);
        final PersonId personId = profileId.asPersonId();
        final DBPerson personById = _personService.getPersonById(personId);
        // An unknown id yields null here; it is turned into ResourceNotFoundException before any
        // field is read.
        if (personById == null) {
            throw new ResourceNotFoundException("Person not found");
        }
        // The two MFA flags are independent. Deleting is an admin right on the person's tenant.
        // Setup is allowed only on the caller's own account.
        final boolean mayDeleteTOTPDevices = mayDeleteTOTPDevicesForPerson(personById, authContext);
        final boolean maySetupTOTPDevices = maySetupTOTPDevicesForPerson(personId, authContext);

        // The lookup takes a set and returns a map keyed by person id. requireNonNull throws
        // NullPointerException if this person has no entry.
        final EmailNotificationSettingsBean emailNotificationSettingsBean =
                Objects.requireNonNull(_personService.getEmailNotificationSettingsByPersonIds(Sets.newHashSet(personId)).get(personId));
        final DBAccountSettings dbAccountSettings = _personService.getAccountSettingsByPersonId(personId);
        // When the caller may neither delete nor set up TOTP devices, for example a non-admin
        // viewing another profile, the device count is reported as 0 without querying the
        // connector. Mobile and desktop entries only say whether at least one login or token
        // exists.
        return new AccountSettings(
                new EmailNotificationSettings(
                        emailNotificationSettingsBean.isEmailNotificationsVisible(),
                        emailNotificationSettingsBean.isChatEmailNotificationEnabled(),
                        emailNotificationSettingsBean.isEmailNotificationConcernMe(),
                        _settings.getNotificationMailCron(),
                        _settings.getNewChatMessagesEmailSenderCronExpr().getStringValue()),
                new EmailSettings(dbAccountSettings.getEmail()),
                new MobileSettings(_mobileLogoutService.countMobileLogins(personId) > 0),
                new DesktopSettings(_authInternalConnector.countDesktopTokensForPerson(personId) > 0),
                new MFASettings(mayDeleteTOTPDevices, maySetupTOTPDevices, !mayDeleteTOTPDevices && !maySetupTOTPDevices ? 0 : _authInternalConnector.getTOTPDevices(personId).size()));
    }

    /**
     * update email notification settings
     *
     * @param profileId                      -
     * @param updateEmailNotificationSettings -
     * @param authContext                    -
     * @return updated account settings
     */
    @PutMapping(path = "/{profileId}/settings/notification", produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "update email notification settings")
    public AccountSettings updateEmailSettings(@PathVariable("profileId") final ProfileId profileId,
                                               @RequestBody final UpdateEmailNotificationSettings updateEmailNotificationSettings,
                                               @AuthorizedContext final AuthorizationContext authContext) {
        // Existence is checked after authorization and before saving, so settings are never
        // written for an unknown person id.
        authContext.check(profileId, StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS);
        final PersonId personId = profileId.asPersonId();
        checkIfPersonExists(personId);
        _personService.saveEmailNotificationSettings(
                new DBEmailNotificationSettings(personId, updateEmailNotificationSettings.isUnreadNotificationEmailEnabled()),
                updateEmailNotificationSettings.isUnreadChatMessagesEmailEnabled(),
                authContext);
        // The response is a fresh read of the stored state, not an echo of the request body.
        return this.getAccountSettings(profileId, authContext);
    }

    /**
     * update email address
     *
     * if updating the currently authenticated user check's the password, otherwise not (note: the admin must have permission)
     *
     * @param profileId             -
     * @param updateEmailAddress    -
     * @param authContext           -
     * @return updated account settings
     * @throws NewEmailValidationException may throw when email is not valid
     * @throws WrongPasswordException      may throw with current password is incorrect
     */
    @PutMapping(path = "/{profileId}/settings/email", produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "update email address")
    public AccountSettings updateEmailAddress(@PathVariable("profileId") final ProfileId profileId,
                                              @Validated @RequestBody final UpdateEmailAddress updateEmailAddress,
                                              @AuthorizedContext final AuthorizationContext authContext)
            throws NewEmailValidationException, WrongPasswordException {
        final PersonId personId = profileId.asPersonId();
        checkIfPersonExists(personId);
        try {
            // Only a change to the caller's own address needs the current password. For another
            // person, only the new address and the caller's context reach the service.
            if (personId.equals(authContext.getUserId())) {
                _accountSettingsService.updateOwnEmailAddress(
                        updateEmailAddress.getNewEmailAddress(),
                        updateEmailAddress.getPassword(),
                        authContext);
            } else {
                _accountSettingsService.updateEmailAddressForDifferentUser(personId, updateEmailAddress.getNewEmailAddress(), authContext);
            }
        } catch (ValidatableException e) {
            // Validation failures from the service are rethrown as the checked exception this
            // endpoint declares.
            throw NewEmailValidationException.fromValidatableException(e);
        }
        // getAccountSettings runs its own PROFILE_MODIFY_ACCOUNT_SETTINGS check, and it runs after
        // the new address has already been saved.
        return this.getAccountSettings(profileId, authContext);
    }

    /**
     * update password
     *
     * if updating the calling user check's the old password, otherwise not (note: the admin must have permission)
     *
     * @param profileId      -
     * @param updatePassword the new password
     * @param authContext    -
     * @return updated account settings
     * @throws NewPasswordValidationException may throw with the new password does not conform to the password rules
     * @throws WrongPasswordException         may throw with the old password is incorrect
     */
    @PutMapping(path = "/{profileId}/settings/password", produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "update password")
    public AccountSettings updatePassword(@PathVariable("profileId") final ProfileId profileId,
                                          @RequestBody final UpdatePassword updatePassword,
                                          @AuthorizedContext final AuthorizationContext authContext) throws NewPasswordValidationException, WrongPasswordException {
        final PersonId personId = profileId.asPersonId();
        checkIfPersonExists(personId);
        try {
            // The old password is required only when callers change their own password. For anyone
            // else, only the new password is passed.
            if (personId.equals(authContext.getUserId())) {
                _accountSettingsService.updateOwnPassword(
                        updatePassword.getNewPassword(),
                        updatePassword.getOldPassword(),
                        authContext);
            } else {
                _accountSettingsService.updatePasswordForDifferentUser(personId, updatePassword.getNewPassword(), authContext);
            }
        } catch (ValidatableException e) {
            // Password rule violations from the service are rethrown as the checked exception this
            // endpoint declares.
            throw NewPasswordValidationException.fromValidatableException(e);
        }
        return this.getAccountSettings(profileId, authContext);
    }

    /**
     * Deletes all TOTP Devices for this person
     * @param profileId this profile's owner's TOTP devices will be deleted
     * @param authContext the callers authorization context
     * @return the current account settings information (including the number of registered TOTP Devices)
     */
    @Operation(description = "Delete all TOTP Devices for this profiles")
    @DeleteMapping(path = "/{profileId}/totp", produces = MediaType.APPLICATION_JSON_VALUE)
    public AccountSettings deleteAllTOTPDevices(@PathVariable("profileId") final ProfileId profileId,
                                                @AuthorizedContext final AuthorizationContext authContext) {
        // The person is loaded before the permission check because that check depends on the
        // person's tenant.
        final DBPerson person = _personService.getPersonById(profileId.asPersonId());
        if (person == null) {
            throw new ResourceNotFoundException("Person not found");
        }
        // Access here rests only on tenant MANAGE or SUPERADMIN, not on
        // PROFILE_MODIFY_ACCOUNT_SETTINGS. The final re-read still requires that permission.
        if (!mayDeleteTOTPDevicesForPerson(person, authContext)) {
            throw new PermissionDeniedException("Not allowed to delete TOTP devices.");
        }

        _authInternalConnector.deleteTOTPDevicesForPerson(person.getId());
        return this.getAccountSettings(profileId, authContext);
    }

    /**
     * Setup the TOTP Device for this person
     * @param authContext the callers authorization context
     * @return the information needed to create a TOTP device
     */
    @Operation(description = "Setup TOTP Device for the current user")
    @GetMapping(path = "/totp/setup", produces = MediaType.APPLICATION_JSON_VALUE)
    public @Nullable TOTPSecret setupNewTOTPDevice(@AuthorizedContext final AuthorizationContext authContext) {
        if (!maySetupTOTPDevicesForPerson(authContext.getUserId(), authContext)) {
            throw new PermissionDeniedException("Not allowed to verify a TOTP device.");
        }

        // The return value may be null, and it is passed through as is. No person id is given to
        // the connector.
        return _authInternalConnector.setupNewTOTPDevice();
    }

    /**
     * @param code the verification code
     * @param authContext the callers authorization context
     * @return true iff successfully verified TOTP Code
     */
    @Operation(description = "Verify the TOTP code ensure TOTP Device setup correctly for the current user")
    @PutMapping(path = "/totp/setup/{code}", produces = MediaType.APPLICATION_JSON_VALUE)
    public boolean verifyNewTOTPDevice(@PathVariable("code") final String code,
                                           @AuthorizedContext final AuthorizationContext authContext) {
        if (!maySetupTOTPDevicesForPerson(authContext.getUserId(), authContext)) {
            throw new PermissionDeniedException("Not allowed to verify a setup TOTP device.");
        }

        // The connector's result is passed through unchanged: false means the code did not verify.
        return _authInternalConnector.verifyNewTOTPDevice(code);
    }

    /**
     * logout from mobile devices
     *
     * @param profileId   -
     * @param authContext -
     * @return updated account settings
     */
    @PostMapping(path = "/{profileId}/settings/logoutMobile", produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "logout from all mobile devices connected to this profile's account")
    public AccountSettings logoutFromMobileDevices(@PathVariable("profileId") final ProfileId profileId,
                                                   @AuthorizedContext final AuthorizationContext authContext) {
        authContext.check(profileId, StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS);
        this.checkIfPersonExists(profileId.asPersonId());
        // Logins and push tokens are removed by separate calls. The second call takes the
        // ProfileId form of the same id.
        _mobileLogoutService.logoutFromMobileDevices(profileId.asPersonId());
        _mobilePushTokenDeletionService.deleteMobilePushTokens(profileId);
        return this.getAccountSettings(profileId, authContext);
    }

    /**
     * logout from desktop devices
     *
     * @param profileId             -
     * @param excludeCurrentSession specifies if the current session should be kept (only applies to the caller's own profile)
     * @param authContext           -
     * @return updated account settings
     */
    @PostMapping(path = "/{profileId}/settings/logoutDesktop", produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "logout from all desktop devices connected to this profile's account")
    public AccountSettings logoutFromDesktopDevices(@PathVariable("profileId") final ProfileId profileId,
                                                    @RequestParam(value = "excludeCurrentSession", defaultValue = "false") final boolean excludeCurrentSession,
                                                    @AuthorizedContext final AuthorizationContext authContext) {
        authContext.check(profileId, StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS);
        this.checkIfPersonExists(profileId.asPersonId());

        // excludeCurrentSession is honoured only on the caller's own profile. For example, an
        // admin calling with excludeCurrentSession=true for another user still deletes all of that
        // user's desktop tokens.
        final boolean keepCurrentSession = profileId.equals(authContext.getUserId().asProfileId()) && excludeCurrentSession;
        _authInternalConnector.deleteDesktopTokensForPerson(profileId.asPersonId(), keepCurrentSession);

        return this.getAccountSettings(profileId, authContext);
    }

    /**
     * delete the account of the calling user and log them out
     *
     * @param profileId post request parameter, derived from the url parameter for context
     * @param password  post request parameter
     * @param authContext the caller's AuthorizationInfo
     * @throws ServletException if the logout fails
     */
    @PostMapping(path = "/{profileId}/settings/deleteAccount", produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "deletes the account for the owner of the profile id")
    public void deleteAccount(@PathVariable("profileId") final ProfileId profileId,
                              @RequestBody final Password password,
                              @AuthorizedContext final AuthorizationContext authContext) throws ServletException {
        // A request for any other profile does nothing and returns normally.
        if (profileId.equals(authContext.getUserId().asProfileId())) {
            _personService.deleteOwnPerson(authContext, password.getPassword());
            // Logout runs only after deletion returned without throwing, so a failed deletion such
            // as a wrong password leaves the session intact.
            _httpServletRequest.logout();
        }
        // else ignore; a User can only delete himself
    }

    /**
     * Used by endpoints that need to know the person exists but do not need the record itself.
     */
    private void checkIfPersonExists(final PersonId personId) {
        final DBPerson personById = _personService.getPersonById(personId);
        if (personById == null) {
            throw new ResourceNotFoundException("Person not found");
        }
    }

    /**
     * A person without a tenant can be managed only by SUPERADMIN. Otherwise MANAGE is required on
     * the person's tenant, not the caller's.
     */
    private boolean mayDeleteTOTPDevicesForPerson(DBPerson person, AuthorizationContext authContext) {
        final TenantId personTenantId = person.getTenantId();
        return personTenantId == null
                ? authContext.may(Role.SUPERADMIN)
                : authContext.may(personTenantId, StaticPermissionAction.MANAGE);
    }

    /**
     * TOTP setup is self-service only. This is true exactly when the id is the caller's own,
     * whatever admin rights the caller holds.
     */
    private boolean maySetupTOTPDevicesForPerson(PersonId personId, AuthorizationContext authContext) {
        return personId.equals(authContext.getUserId());
    }
}
