/*
 * Serves the account self-service endpoints: activation and password-reset mails, setting a new
 * password from a code, registering through a tenant invitation, checking whether an email is
 * registered, and accepting the terms. Every handler mapped under the UNAUTHORIZED prefix takes no
 * authorization context, while the other handlers receive one through @AuthorizedContext. Each
 * handler hands its work to an injected service and maps the outcome onto ResponseStatus,
 * RegistrationResult, CurrentPerson or a CommonException carrying an ErrorCode. The terms flow
 * needs two calls in order: getLoginCode yields the code that acceptTerms then requires, and both
 * endpoints are gated by Settings.isTermsAcceptanceRequired.
 */
package de.braretix.connect.api.account.controller;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.connect.api.account.converter.RegistrationFieldConverter;
import de.braretix.connect.api.account.converter.RegistrationFormModelConverter;
import de.braretix.connect.api.account.model.Registration;
import de.braretix.connect.api.account.model.RegistrationResult;
import de.braretix.connect.api.account.model.SetNewPasswordModel;
import de.braretix.connect.api.account.model.register.RegistrationFields;
import de.braretix.connect.api.common.exception.CommonException;
import de.braretix.connect.api.common.model.ErrorCode;
import de.braretix.connect.api.common.model.ResponseStatus;
import de.braretix.connect.api.person.converter.DBPersonConverterFactory;
import de.braretix.connect.api.person.model.CurrentPerson;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.rest.StringLiteral;
import de.braretix.onx.common.shared.model.action.StaticAction;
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

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Authorization;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.LocaleResolver;

/**
 * Controller class for account specific actions.
 */
@RestController
@RequestMapping(value = "${api.root}/v1/account")
@Api(tags = "Account")
@ParametersAreNonnullByDefault
public class AccountController {

    /**
     * Path prefix shared by exactly the five handlers here that take no authorization context
     * argument; how requests under it are authenticated is configured outside this class.
     */
    private static final String UNAUTHORIZED = "/unauthorized";

    private final RegistrationService _registrationService;
    private final NewPasswordService _newPasswordService;
    /**
     * Holds a RegistrationFieldConverter; registrationFieldsForTenant is the only caller, using it
     * to turn the service's field definitions into localized API fields.
     */
    private final RegistrationFieldConverter _registrationFieldConverterFactory;
    private final RegistrationFormModelConverter _registrationFormModelConverter;

    /**
     * Read only through isTermsAcceptanceRequired, which switches both terms endpoints on or off.
     */
    private final Settings _settings;
    private final PersonService _personService;
    private final DBPersonConverterFactory _dbPersonConverterFactory;
    private final LocaleResolver _localeResolver;
    private final AuthorizationContextProvider _authorizationContextProvider;

    /**
     * Checks invitation codes before either tenant registration endpoint does any work; the
     * invitation it returns supplies the tenant id for registerForTenant.
     */
    private final TenantInvitationService _tenantInvitationService;

    /**
     * Spring injects all ten collaborators; they are stored as given, with no null checks.
     */
    @Autowired
    public AccountController(
        final RegistrationService registrationService,
        final NewPasswordService newPasswordService,
        final RegistrationFieldConverter registrationFieldConverterFactory,
        final RegistrationFormModelConverter registrationFormModelConverter,
        final Settings settings,
        final PersonService personService,
        final DBPersonConverterFactory dbPersonConverterFactory,
        final LocaleResolver localeResolver,
        AuthorizationContextProvider authorizationContextProvider,
        TenantInvitationService tenantInvitationService) {
        _registrationService = registrationService;
        _newPasswordService = newPasswordService;
        _registrationFieldConverterFactory = registrationFieldConverterFactory;
        _registrationFormModelConverter = registrationFormModelConverter;

        _settings = settings;
        _personService = personService;
        _dbPersonConverterFactory = dbPersonConverterFactory;
        _localeResolver = localeResolver;
        _authorizationContextProvider = authorizationContextProvider;
        _tenantInvitationService = tenantInvitationService;
    }

    @RequestMapping(value = UNAUTHORIZED + "/{email}/requestActivation", method = RequestMethod.POST)
    @Nonnull
    @ApiOperation(value = "Request an activation mail")
    public ResponseStatus requestActivation(@PathVariable("email") final String email) {

        // Returns SUCCESS whenever the service returns normally; any exception it throws
        // propagates to Spring's error handling unchanged.
        _registrationService.requestActivation(email);
        return ResponseStatus.SUCCESS;
    }

    @RequestMapping(value = UNAUTHORIZED + "/{email}/requestNewPassword", method = RequestMethod.POST)
    @Nonnull
    @ApiOperation(value = "Request a new password")
    public ResponseStatus requestNewPassword(@PathVariable("email") final String email) {

        _newPasswordService.requestNewPassword(email);
        return ResponseStatus.SUCCESS;
    }

    /**
     * The code path variable is nullable and reaches the service unchecked, so the service's
     * result decides how a missing or bad code is reported.
     */
    @RequestMapping(value = UNAUTHORIZED + "/{code}/setNewPassword", method = RequestMethod.POST)
    @Nonnull
    @ApiOperation(value = "Set a new password")
    public ResponseStatus setNewPassword(
        @Nullable @PathVariable("code") final String code,
        @RequestBody final SetNewPasswordModel newPasswordModel,
        final HttpServletRequest request,
        final HttpServletResponse response) throws CommonException {

        // Each result except SUCCESS becomes a CommonException; for example INSECURE maps to
        // PASSWORD_INSECURE and INVALID to WRONG_FORMAT, so clients see the error code rather than
        // the enum name.
        final SetNewPasswordResult result = _newPasswordService.setNewPassword(code, newPasswordModel.getPassword());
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
            // Ends the servlet login for this request after the password change, so the caller has
            // to authenticate again, this time with the new password.
            logout(request, response);
            return ResponseStatus.SUCCESS;
        // Catches result constants without a case of their own, turning them into NOT_IMPLEMENTED
        // instead of letting them fall through as success.
        default:
            throw new CommonException(ErrorCode.NOT_IMPLEMENTED, "no implementation for " + result);
        }
    }

    private void logout(final HttpServletRequest request, final HttpServletResponse response) {
        try {
            // A ServletException is swallowed, so a password change that succeeded is still
            // reported as SUCCESS even if the logout fails.
            request.logout();
        } catch (final ServletException e) {
            // ignore
        }
    }

    @RequestMapping(value = UNAUTHORIZED + "/registrationFieldsForTenant", method = RequestMethod.GET)
    public RegistrationFields registrationFieldsForTenant(@Nullable @RequestParam("locale") final String locale,
            @Nonnull @RequestParam("tenantInvitation") final String tenantInvitationCode) {
        // Called only for its check; the returned invitation is dropped, and the field list is
        // requested with the same fixed argument whatever tenant the invitation names.
        _tenantInvitationService.checkTenantInvitationCode(tenantInvitationCode);
        return new RegistrationFields(_registrationFieldConverterFactory.transform(_registrationService.getRegistrationFields(""),
                locale));
    }

    @RequestMapping(value = UNAUTHORIZED + "/registerForTenant", method = RequestMethod.PUT)
    public RegistrationResult registerForTenant(@Nullable @RequestParam("locale") final String locale, @Nonnull @RequestParam("tenantInvitation") final String tenantInvitationCode,
            @RequestBody final Registration model) {

        // The invitation is checked before the body is converted, so a bad code fails the request
        // before any registration work starts.
        final TenantInvitation tenantInvitation = _tenantInvitationService.checkTenantInvitationCode(tenantInvitationCode);
        try {
            // Both the conversion and register can throw RegistrationValidationException; the
            // catch below turns either into a normal response listing the errors instead of an
            // HTTP error.
            final RegistrationModel registration = _registrationFormModelConverter.transform(model);
            // The tenant comes from the invitation and is set after conversion, so it replaces any
            // tenant id the converter may have placed on the model.
            registration.setTenantId(tenantInvitation.getTenantId());
            return register(locale, registration);
        } catch (final RegistrationValidationException e) {
            // copyOf yields an immutable snapshot of the error map; because it is a set multimap,
            // a repeated key and message pair appears only once.
            return new RegistrationResult(ImmutableSetMultimap.copyOf(e.getErrors()));
        }
    }

    @Nonnull
    private RegistrationResult register(@Nullable final String locale, final RegistrationModel registration) throws RegistrationValidationException {
        // Fully qualified because the imported API class RegistrationResult has the same simple
        // name.
        final de.braretix.onx.person.shared.model.RegistrationResult result;
        result = _registrationService.register(registration, locale);
        return new RegistrationResult(result.getPersonId(), result.getAccountStatus());
    }

    /**
     * Not under the UNAUTHORIZED prefix; the caller's context must allow
     * CHECK_IS_EMAIL_REGISTERED.
     */
    @RequestMapping(value = "/{email}/registered", method = RequestMethod.POST)
    @Nonnull
    public Boolean isEmailRegistered(@AuthorizedContext final AuthorizationCheckContext authContext, @PathVariable("email") final String email) {
        // The lookup below is reached only if this check returns normally.
        authContext.check(StaticAction.CHECK_IS_EMAIL_REGISTERED);
        return _registrationService.isEmailRegistered(email);
    }

    @RequestMapping(value = "/loginCode", method = RequestMethod.GET)
    @CheckForNull
    @ApiOperation(value = "Get the login code of the current users. This code is required to accept the terms. No login code"
        + "returned, if terms don't need to be accepted.",
        authorizations = @Authorization("oauth2"))
    public StringLiteral getLoginCode(@AuthorizedContext final AuthorizationContext authContext) throws NotLoggedInException {
        // A null return leaves the response body empty, which signals that no terms need accepting
        // and no code is needed.
        if (!_settings.isTermsAcceptanceRequired()) {
            return null;
        }
        // A NotLoggedInException from generating the code propagates as declared, unlike
        // acceptTerms, which maps it to UNAUTHORIZED.
        return StringLiteral.fromString(_personService.generateLoginCode(authContext.getUserId()));
    }

    @RequestMapping(value = "/acceptTerms", method = RequestMethod.PUT)
    @Nonnull
    @ApiOperation(
        value = "Current user will accepted the terms/legal agreements",
        authorizations = @Authorization("oauth2"))
    public CurrentPerson acceptTerms(@RequestParam("loginCode") final String loginCode,
            @AuthorizedContext final AuthorizationContext authContext) throws CommonException {

        // With terms acceptance switched off, the endpoint answers as if it did not exist.
        if (!_settings.isTermsAcceptanceRequired()) {
            throw new CommonException(ErrorCode.NOT_FOUND, "Server not allowed to accept terms");
        }
        try {

            // The loginCode must be the one issued by getLoginCode; the person is loaded only
            // after acceptance, so the CurrentPerson returned is read after the update.
            _personService.acceptTerms(authContext.getUserId(), loginCode);
            final DBPerson person = _personService.getPersonByIdNotNull(authContext.getUserId());
            final TenantId tenantId = authContext.getTenantId();
            // The converter is built for the caller's tenant, so the same person can convert
            // differently depending on the tenant in the authorization context.
            return _dbPersonConverterFactory.converterToCurrentPerson(tenantId).apply(person);
        } catch (final NotLoggedInException e) {
            throw new CommonException(ErrorCode.UNAUTHORIZED, "Need to be logged in");
        } catch (final RuntimeException e) {
            throw new CommonException(ErrorCode.INTERNAL_SERVER_ERROR, "Failed to accept terms");
        }
    }
}
