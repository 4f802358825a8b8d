/*
 * Maps account endpoints under /api/v1/account onto person, registration, new-password and
 * tenant-invitation services, and converts their results into API models. Paths that begin with
 * the unauthorized prefix take no AuthorizationContext: activation and password-reset requests,
 * password setting, one-click unsubscribe, and tenant registration. Tenant registration and its
 * field lookup both run the invitation check first. The loginCode and acceptTerms endpoints act
 * for the logged-in user and only do their work when Settings requires terms acceptance. A client
 * fetches a login code first and then passes it back to acceptTerms.
 */
package de.braretix.api.connect.account.controller;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.api.connect.account.converter.RegistrationFieldConverter;
import de.braretix.api.connect.account.converter.RegistrationFormModelConverter;
import de.braretix.api.connect.account.model.Registration;
import de.braretix.api.connect.account.model.RegistrationResult;
import de.braretix.api.connect.account.model.SetNewPasswordModel;
import de.braretix.api.connect.account.model.register.RegistrationFields;
import de.braretix.api.connect.common.exception.CommonException;
import de.braretix.api.connect.common.model.ErrorCode;
import de.braretix.api.connect.common.model.ResponseStatus;
import de.braretix.api.connect.person.converter.DBPersonConverterFactory;
import de.braretix.api.connect.person.model.CurrentPerson;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.rest.StringLiteral;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.NewPasswordService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.RegistrationService;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.business.model.RegistrationValidationException;
import de.braretix.onx.person.business.model.SetNewPasswordResult;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.tenantinvitation.business.impl.TenantInvitationService;
import de.braretix.onx.tenantinvitation.model.TenantInvitation;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller for the account-related resources of the
 * connect API, implementing the RESTful web service returning JSON.
 *
 */
@RestController
@RequestMapping("/api/v1/account")
@Tag(name = "Account")
public class AccountController {
    /**
     * Prefix shared by the endpoints that take no AuthorizationContext. For example, activation
     * resolves to /api/v1/account/unauthorized/{email}/requestActivation.
     */
    private static final String UNAUTHORIZED = "/unauthorized";
    private final RegistrationService _registrationService;
    private final NewPasswordService _newPasswordService;
    private final RegistrationFieldConverter _registrationFieldConverterFactory;
    private final RegistrationFormModelConverter _registrationFormModelConverter;
    private final Settings _settings;
    private final PersonService _personService;
    private final DBPersonConverterFactory _dbPersonConverterFactory;
    private final TenantInvitationService _tenantInvitationService;

    /**
     * Every collaborator is injected here and held in a final field, so the controller keeps no
     * mutable state of its own.
     */
    @Autowired
    public AccountController(final RegistrationService registrationService, final NewPasswordService newPasswordService, final RegistrationFieldConverter registrationFieldConverterFactory,
            final RegistrationFormModelConverter registrationFormModelConverter, final Settings settings, final PersonService personService, final DBPersonConverterFactory dbPersonConverterFactory,
            final TenantInvitationService tenantInvitationService) {
        _registrationService = registrationService;
        _newPasswordService = newPasswordService;
        _registrationFieldConverterFactory = registrationFieldConverterFactory;
        _registrationFormModelConverter = registrationFormModelConverter;
        _settings = settings;
        _personService = personService;
        _dbPersonConverterFactory = dbPersonConverterFactory;
        _tenantInvitationService = tenantInvitationService;
    }

    @RequestMapping(value = UNAUTHORIZED + "/{email}/requestActivation", method = RequestMethod.POST)
    @Operation(description = "Request an activation mail")
    public ResponseStatus requestActivation(@PathVariable("email") final String email) {
        // Reports SUCCESS as soon as the service call returns; any exception it throws reaches the
        // caller instead.
        _registrationService.requestActivation(email);
        return ResponseStatus.SUCCESS;
    }

    @RequestMapping(value = UNAUTHORIZED + "/{email}/requestNewPassword", method = RequestMethod.POST)
    @Operation(description = "Request a new password")
    public ResponseStatus requestNewPassword(@PathVariable("email") final String email) {
        _newPasswordService.requestNewPassword(email);
        return ResponseStatus.SUCCESS;
    }

    @RequestMapping(value = UNAUTHORIZED + "/{code}/setNewPassword", method = RequestMethod.POST)
    @Operation(description = "Set a new password")
    public ResponseStatus setNewPassword(@PathVariable("code") final @Nullable String code, @RequestBody final SetNewPasswordModel newPasswordModel, final HttpServletRequest request,
            final HttpServletResponse response) throws CommonException {
        // The code comes from a nullable path variable and is passed on unchanged, so the service
        // decides how a missing code is handled.
        SetNewPasswordResult result = _newPasswordService.setNewPassword(code, newPasswordModel.getPassword());
        // Every result except SUCCESS becomes a CommonException with a matching ErrorCode. For
        // example, EXPIRED gives ErrorCode.EXPIRED with "Key is expired", and INVALID gives
        // WRONG_FORMAT.
        switch (result) {
            case ACCOUNT_BLOCKED:
                throw new CommonException(ErrorCode.ACCOUNT_BLOCKED, "Account is blocked");
            case ACCOUNT_INEXISTENT:
                throw new CommonException(ErrorCode.ACCOUNT_INEXISTENT, "account inexistent");
            case EXPIRED:
                throw new CommonException(ErrorCode.EXPIRED, "Key is expired");
            case FORBIDDEN:
                throw new CommonException(ErrorCode.FORBIDDEN, "Request new password is forbidden");
            case INSECURE:
                throw new CommonException(ErrorCode.PASSWORD_INSECURE, "Password is not secure");
            case INVALID:
                throw new CommonException(ErrorCode.WRONG_FORMAT, "invalid key");
            case SUCCESS:
                // After a successful change, the login bound to this request is ended before
                // SUCCESS is returned.
                logout(request);
                return ResponseStatus.SUCCESS;
            // Handles any enum constant not listed above by reporting NOT_IMPLEMENTED together
            // with the constant's name.
            default:
                throw new CommonException(ErrorCode.NOT_IMPLEMENTED, "no implementation for " + result);
        }
    }

    /**
     * Calls HttpServletRequest.logout and drops a ServletException, so the password change still
     * reports success when logout fails.
     */
    private void logout(final HttpServletRequest request) {
        try {
            request.logout();
        } catch (final ServletException e) {
        }
    }

    @RequestMapping(value = UNAUTHORIZED + "/registrationFieldsForTenant", method = RequestMethod.GET)
    public RegistrationFields registrationFieldsForTenant(
            @RequestParam("locale") final String locale,
            @RequestParam("tenantInvitation") final String tenantInvitationCode) {
        // The invitation check runs before the fields are read; the invitation it returns is not
        // used here.
        _tenantInvitationService.checkTenantInvitationCode(tenantInvitationCode);
        // Reads the registration fields from the service, has the converter translate them for the
        // requested locale, and wraps the list in RegistrationFields.
        return new RegistrationFields(_registrationFieldConverterFactory.transform(_registrationService
                .getRegistrationFields(""), locale));
    }

    @PostMapping(path = UNAUTHORIZED + "/oneclickunsubscribe/{token}")
    @Operation(description = "disables email notifications for a profile - both specified in the token")
    public void oneClickUnsubscribe(
            @PathVariable("token") final String token) {
        // Because the method returns void, the client gets no response body.
        _personService.disableEmailNotificationsByOneClickUnsubscribeToken(token);
    }

    @RequestMapping(value = UNAUTHORIZED + "/registerForTenant", method = RequestMethod.PUT)
    public RegistrationResult registerForTenant(
            @RequestParam("tenantInvitation") final String tenantInvitationCode,
            @RequestBody final Registration model) {
        // The invitation is resolved before the request body is converted. Its tenant id is then
        // written onto the registration, so the tenant always comes from the invitation and not
        // from the submitted form.
        final TenantInvitation tenantInvitation = _tenantInvitationService.checkTenantInvitationCode(tenantInvitationCode);
        try {
            // Both conversion and registration can throw RegistrationValidationException. The
            // catch below turns it into a RegistrationResult holding an immutable copy of the
            // error multimap, so validation errors arrive as a normal response rather than an
            // error status.
            final RegistrationModel registration = _registrationFormModelConverter.transform(model);
            registration.setTenantId(tenantInvitation.getTenantId());
            return register(registration);
        } catch (final RegistrationValidationException e) {
            return new RegistrationResult(ImmutableSetMultimap.copyOf(e.getErrors()));
        }
    }

    /**
     * Calls the service with null as its second argument. It then maps the service's own
     * RegistrationResult, a different class from the API model, onto the API RegistrationResult,
     * keeping only the person id and account status.
     */
    private RegistrationResult register(final RegistrationModel registration) throws RegistrationValidationException {
        final de.braretix.onx.person.shared.model.RegistrationResult result = _registrationService.register(registration, null);
        return new RegistrationResult(result.getPersonId(), result.getAccountStatus());
    }

    @RequestMapping(value = "/loginCode", method = RequestMethod.GET)
    @Operation(description = "Get the login code of the current user. This code is required to accept the terms. No login code" +
            "returned, if terms don't need to be accepted.")
    public @Nullable StringLiteral getLoginCode(@AuthorizedContext final AuthorizationContext authContext) throws NotLoggedInException {

        // When terms need no acceptance, null is returned, so the client receives no login code.
        if (!_settings.isTermsAcceptanceRequired()) {
            return null;
        }

        // Generates a code for the current user id. A NotLoggedInException from the context or
        // service propagates as declared.
        return StringLiteral.fromString(_personService.generateLoginCode(authContext.getUserId()));
    }

    @RequestMapping(value = "/acceptTerms", method = RequestMethod.PUT)
    @Operation(description = "Current user accepts the terms/legal agreements")
    public CurrentPerson acceptTerms(@RequestParam("loginCode") final String loginCode, @AuthorizedContext final AuthorizationContext authContext) throws CommonException {

        // With terms acceptance switched off, the endpoint answers NOT_FOUND, so it behaves as if
        // it did not exist.
        if (!_settings.isTermsAcceptanceRequired()) {
            throw new CommonException(ErrorCode.NOT_FOUND, "Server not allowed to accept terms");
        }

        try {
            // The terms are accepted first and the person is loaded afterwards. The CurrentPerson
            // built from it therefore comes from the person as read after acceptance.
            _personService.acceptTerms(authContext.getUserId(), loginCode);
            final DBPerson person = _personService.getPersonByIdNotNull(authContext.getUserId());

            // The CurrentPerson converter is built for the tenant of the caller's context, not for
            // a tenant taken from the person.
            final TenantId tenantId = authContext.getTenantId();
            return _dbPersonConverterFactory.converterToCurrentPerson(tenantId).apply(person);
        } catch (final NotLoggedInException e) {
            throw new CommonException(ErrorCode.UNAUTHORIZED, "Need to be logged in");
        } catch (final RuntimeException e) {
            throw new CommonException(ErrorCode.INTERNAL_SERVER_ERROR, "Failed to accept terms");
        }
    }
}
