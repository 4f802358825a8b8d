/*
 * Serves REST endpoints under /profile/account/api/v1 that read and change a person's account
 * settings: notification flags, email address, password, TOTP devices, mobile logins and account
 * deletion. getAccountSettings builds the full settings view, and the update, TOTP-delete and
 * mobile-logout endpoints end by calling it again, so each response shows stored state after the
 * change. Two private helpers decide the TOTP permissions, and both return false while MFA is
 * disabled in Settings. Comparing the path's person id with the caller's user id selects between
 * own-account and different-user service calls.
 */
package de.braretix.profile.api.controller;

import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.collect.Sets;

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
import de.braretix.onx.person.business.AccountSettingsService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.EmailNotificationSettingsBean;
import de.braretix.onx.security.service.MobileLogoutService;
import de.braretix.permission.client.model.Role;
import de.braretix.profile.api.exception.ResourceNotFoundException;
import de.braretix.profile.api.model.AccountSettings;
import de.braretix.profile.api.model.EmailNotificationSettings;
import de.braretix.profile.api.model.EmailSettings;
import de.braretix.profile.api.model.MFASettings;
import de.braretix.profile.api.model.MobileSettings;
import de.braretix.profile.api.model.Password;
import de.braretix.profile.api.model.UpdateEmailAddress;
import de.braretix.profile.api.model.UpdateEmailNotificationSettings;
import de.braretix.profile.api.model.UpdatePassword;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/profile/account/api/v1")
@Tag(name = "AccountSettings")
public class AccountSettingsController {
  private final AccountSettingsService _accountSettingsService;
  private final PersonService _personService;
  private final Settings _settings;
  private final MobileLogoutService _mobileLogoutService;
  private final AuthInternalConnector _authInternalConnector;
  /**
   * Used only by deleteAccount, to log the caller out once their own person has been deleted.
   */
  private final HttpServletRequest _httpServletRequest;

  @Autowired
  public AccountSettingsController(
      final AccountSettingsService accountSettingsService,
      final PersonService personService,
      final Settings settings,
      final MobileLogoutService mobileLogoutService,
      final AuthInternalConnector authInternalConnector,
      final HttpServletRequest httpServletRequest
  ) {
    _accountSettingsService = accountSettingsService;
    _personService = personService;
    _settings = settings;
    _mobileLogoutService = mobileLogoutService;
    _authInternalConnector = authInternalConnector;
    _httpServletRequest = httpServletRequest;
  }

  @GetMapping(path = "/{profileId}/settings", produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "retrieve account related settings")
  public AccountSettings getAccountSettings(@PathVariable("profileId") ProfileId profileId, @AuthorizedContext AuthorizationContext authContext) {
    // The permission check runs before any lookup, so an unauthorized caller gets no signal about
    // whether the person exists.
    authContext.check(profileId, StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS);

    final PersonId personId = profileId.asPersonId();
    final DBPerson personById = _personService.getPersonById(personId);
    // Turns a null lookup result into ResourceNotFoundException before any settings are read.
    checkIfPersonExists(personById);
    // Delete permission depends on the person's tenant, while setup permission only asks whether
    // the person is the caller, so the two flags can differ.
    final boolean mayDeleteTOTPDevices = mayDeleteTOTPDevicesForPerson(personById, authContext);
    final boolean maySetupTOTPDevices = maySetupTOTPDevicesForPerson(personId,  authContext);
    // Notification settings are read through the batch method with a one-element set, then taken
    // out of the result map by the same id.
    final EmailNotificationSettingsBean emailNotificationSettingsBean = _personService.getEmailNotificationSettingsByPersonIds(Sets.newHashSet(personId)).get(personId);
    final DBAccountSettings dbAccountSettings = _personService.getAccountSettingsByPersonId(personId);
    return new AccountSettings(
        new EmailNotificationSettings(
            emailNotificationSettingsBean.isEmailNotificationsVisible(),
            emailNotificationSettingsBean.isChatEmailNotificationEnabled(),
            emailNotificationSettingsBean.isEmailNotificationConcernMe(),
            _settings.getNotificationMailCron(),
            _settings.getNewChatMessagesEmailSenderCronExpr().getStringValue()
        ),
        new EmailSettings(dbAccountSettings.getEmail()),
        new MobileSettings(_mobileLogoutService.countMobileLogins(personId) > 0),
        new MFASettings(
            mayDeleteTOTPDevices,
            maySetupTOTPDevices,
            !mayDeleteTOTPDevices ? (!maySetupTOTPDevices ? 0 : _authInternalConnector.getTOTPDevices(personId).size()) : _authInternalConnector.getTOTPDevices(personId).size()
        )
    );
  }

  @PutMapping(path = "/{profileId}/settings/notification", produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "update email notification settings")
  public AccountSettings updateEmailSettings(@PathVariable("profileId") ProfileId profileId, @RequestBody UpdateEmailNotificationSettings updateEmailNotificationSettings, @AuthorizedContext AuthorizationContext authContext) {
    authContext.check(profileId, StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS);
    final PersonId personId = profileId.asPersonId();
    // This overload loads the person only to test existence, because this method needs nothing
    // else from the record.
    checkIfPersonExists(personId);

    // The unread-notification flag goes into the DB settings object, while the chat-message flag
    // is passed as a separate argument.
    _personService.saveEmailNotificationSettings(
        new DBEmailNotificationSettings(personId, updateEmailNotificationSettings.isUnreadNotificationEmailEnabled()),
        updateEmailNotificationSettings.isUnreadChatMessagesEmailEnabled(),
        authContext
    );
    return getAccountSettings(profileId, authContext);
  }

  @PutMapping(path = "/{profileId}/settings/email", produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "update email address")
  public AccountSettings updateEmailAddress(@PathVariable("profileId") ProfileId profileId, @RequestBody UpdateEmailAddress updateEmailAddress, @AuthorizedContext AuthorizationContext authContext) throws NewEmailValidationException, WrongPasswordException {
    // No explicit check runs before the change. The context goes to the service call, and the
    // final getAccountSettings call still requires PROFILE_MODIFY_ACCOUNT_SETTINGS.
    final PersonId personId = profileId.asPersonId();
    checkIfPersonExists(personId);

    try {
      // Changing one's own address also passes the password from the request. Changing another
      // user's address passes no password.
      if (personId.equals(authContext.getUserId())) {
        _accountSettingsService.updateOwnEmailAddress(
            updateEmailAddress.getNewEmailAddress(),
            updateEmailAddress.getPassword(),
            authContext);
      } else {
        _accountSettingsService.updateEmailAddressForDifferentUser(
            personId,
            updateEmailAddress.getNewEmailAddress(),
            authContext);
      }
    } catch (final ValidatableException e) {
      // Validation failures are rethrown as the declared NewEmailValidationException.
      throw NewEmailValidationException.fromValidatableException(e);
    }

    return getAccountSettings(profileId, authContext);
  }

  @PutMapping(path = "/{profileId}/settings/password", produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "update password")
  public AccountSettings updatePassword(@PathVariable("profileId") ProfileId profileId, @RequestBody UpdatePassword updatePassword, @AuthorizedContext AuthorizationContext authContext)
      throws NewPasswordValidationException, WrongPasswordException {
    final PersonId personId = profileId.asPersonId();
    checkIfPersonExists(personId);

    try {
      // Own-password changes pass the old password along with the new one. The different-user
      // branch passes only the new password.
      if (personId.equals(authContext.getUserId())) {
        _accountSettingsService.updateOwnPassword(
            updatePassword.getNewPassword(),
            updatePassword.getOldPassword(),
            authContext
        );
      } else {
        _accountSettingsService.updatePasswordForDifferentUser(
            personId,
            updatePassword.getNewPassword(),
            authContext
        );
      }
    } catch (final ValidatableException e) {
      // Validation failures are rethrown as the declared NewPasswordValidationException.
      throw NewPasswordValidationException.fromValidatableException(e);
    }

    return getAccountSettings(profileId, authContext);
  }

  @DeleteMapping(path = "/{profileId}/totp", produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "Delete all TOTP Devices for this profiles")
  public AccountSettings deleteAllTOTPDevices(@PathVariable("profileId") ProfileId profileId, @AuthorizedContext AuthorizationContext authContext) {
    // The full person is loaded, not just checked, because the delete permission needs its tenant
    // id.
    final DBPerson person = _personService.getPersonById(profileId.asPersonId());
    checkIfPersonExists(person);
    // Fails with PermissionDeniedException when MFA is off or the caller lacks the tenant
    // permission (SUPERADMIN for a person without a tenant).
    if(!mayDeleteTOTPDevicesForPerson(person, authContext)) {
      throw new PermissionDeniedException("Not allowed to delete TOTP devices.");
    }

    // Removes every device of the person, then returns the refreshed settings, where the device
    // count reflects the deletion.
    _authInternalConnector.deleteTOTPDevicesForPerson(person.getId());
    return getAccountSettings(profileId, authContext);
  }

  @GetMapping(path = "/totp/setup", produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "Setup TOTP Device for the current user")
  public TOTPSecret setupNewTOTPDevice(@AuthorizedContext AuthorizationContext authContext) {
    // Takes no profile id, so only the calling user can start a setup, and only while MFA is
    // enabled.
    if(!maySetupTOTPDevicesForPerson(authContext.getUserId(), authContext)) {
      throw new PermissionDeniedException("Not allowed to verify a TOTP device.");
    }

    // Returns the new TOTP secret straight from the connector. The person is not passed to the
    // connector.
    return _authInternalConnector.setupNewTOTPDevice();
  }

  @PutMapping(path = "/totp/setup/{code}", produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "Verify the TOTP code ensure TOTP Device setup correctly for the current user")
  public boolean verifyNewTOTPDevice(@PathVariable("code") String code, @AuthorizedContext AuthorizationContext authContext) {
    // Uses the same rule as setup, so a caller who may not set up a device also cannot verify one.
    if(!maySetupTOTPDevicesForPerson(authContext.getUserId(), authContext)) {
      throw new PermissionDeniedException("Not allowed to verify a setup TOTP device.");
    }

    // Returns the connector's verification result unchanged. This endpoint does not throw on a
    // wrong code.
    return _authInternalConnector.verifyNewTOTPDevice(code);
  }

  @PostMapping(path = "/{profileId}/settings/logoutMobile", produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "logout from all mobile devices connected to this profiles account")
  public AccountSettings logoutFromMobileDevices(@PathVariable("profileId") ProfileId profileId, @AuthorizedContext AuthorizationContext authContext) {
    authContext.check(profileId, StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS);
    // The person id is derived twice from the path, once for the existence check and once for the
    // logout.
    checkIfPersonExists(profileId.asPersonId());

    // Ends all mobile sessions, after which the returned snapshot's mobile flag should be false if
    // the count drops to zero.
    _mobileLogoutService.logoutFromMobileDevices(profileId.asPersonId());
    return getAccountSettings(profileId, authContext);
  }

  @PostMapping(path = "/{profileId}/settings/deleteAccount", produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "deletes the account for the owner of the profile id")
  public void deleteAccount(@PathVariable("profileId") ProfileId profileId, @RequestBody Password password, @AuthorizedContext AuthorizationContext authContext) throws ServletException {
    // Only the owner can delete. For any other profile id the method returns without error and
    // does nothing.
    if (profileId.equals(authContext.getUserId().asProfileId())) {
      _personService.deleteOwnPerson(authContext, password.getPassword());
      // Runs only after deleteOwnPerson returns, so a failed deletion, such as a wrong password if
      // it throws, leaves the session intact.
      _httpServletRequest.logout();
    }
  }

  /**
   * Loads the person only to test existence and throws ResourceNotFoundException when the lookup
   * gives null.
   */
  private void checkIfPersonExists(final PersonId personId) {
    final DBPerson personById = _personService.getPersonById(personId);
    if (personById == null) {
      throw new ResourceNotFoundException("Person not found");
    }
  }

  /**
   * Variant for callers that already hold the loaded person, which avoids a second lookup.
   */
  private void checkIfPersonExists(@Nullable final DBPerson person) {
    if (person == null) {
      throw new ResourceNotFoundException("Person not found");
    }
  }

  /**
   * MFA disabled always gives false. A person without a tenant needs a SUPERADMIN caller.
   * Otherwise the caller needs MANAGE on the person's tenant. Example: a person in tenant T may
   * have devices deleted by anyone who may MANAGE T, including other users.
   */
  private boolean mayDeleteTOTPDevicesForPerson(final DBPerson person, final AuthorizationContext authorizationContext) {
    if(!_settings.isMFAEnabled()) {
      return false;
    }

    final TenantId personTenantId = person.getTenantId();
    if(personTenantId == null) {
      // Tenantless persons fall back to the global SUPERADMIN role, since there is no tenant to
      // check MANAGE against.
      return authorizationContext.may(Role.SUPERADMIN);
    }

    return authorizationContext.may(personTenantId, StaticPermissionAction.MANAGE);
  }

  private boolean maySetupTOTPDevicesForPerson(final PersonId personId, final AuthorizationContext authorizationContext) {
    // True only when MFA is enabled and the person is the calling user, so nobody can set up or
    // verify a device for someone else.
    return _settings.isMFAEnabled() && personId.equals(authorizationContext.getUserId());
  }

}
