/*
 * Handles account activation and e-mail confirmation links by resolving each request and
 * redirecting to a LoginPage URL, so the response body is never written. The activation request
 * page first checks, via LoginPageVisibilityService and the caller's authorization context,
 * whether activation is offered at all. Token and code handling is delegated to PersonService, and
 * its result is turned into a target page. No state is kept between requests beyond the injected
 * services.
 */
package de.braretix.onx.authorization.presentation.server;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.presentation.server.util.RedirectUtil;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.process.business.model.AccountActivationResult;
import de.braretix.onx.server.LoginPageVisibilityService;
import de.braretix.onx.server.model.LoginPage;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Handles the entry points for account activation and for confirming a new e-mail address. The
 * endpoints answer with redirects to login pages rather than rendering views.
 */
@Controller
public class ActivationController {

    /**
     * Injected services, all set once in the constructor and never reassigned.
     */
    private final SessionAuthorizationContextProvider _authorizationContextProvider;
    private final PersonService _personService;
    private final LoginPageVisibilityService _loginPageVisibilityService;

    @Autowired
    public ActivationController(
        final SessionAuthorizationContextProvider authorizationContextProvider,
        final PersonService personService,
        final LoginPageVisibilityService loginPageVisibilityService
    ) {
        _authorizationContextProvider = authorizationContextProvider;
        _personService = personService;
        _loginPageVisibilityService = loginPageVisibilityService;
    }

    @RequestMapping(value = "/requestActivation", produces = MediaType.TEXT_HTML_VALUE)
    public void requestActivationPage(final HttpServletRequest request, final HttpServletResponse response)
        throws IOException {

        // The context is built whether or not the caller is logged in, so anonymous visitors reach
        // the visibility check too.
        final AuthorizationCheckContext authCtx = _authorizationContextProvider.getAuthorizationCheckContextForLoggedInOrNotLoggedInUser(request, response);
        // Only when activation is allowed for this context does the caller reach the activation
        // request page; otherwise the redirect decision is handed to RedirectUtil with a null
        // third argument.
        if (_loginPageVisibilityService.isActivationPossible(authCtx)) {
            response.sendRedirect(LoginPage.REQUEST_ACCOUNT_ACTIVATION.getUrl());
        } else {
            RedirectUtil.redirectToToken(request, response, null);
        }
    }

    @RequestMapping(value = "/activateAccount/{activationToken}", produces = MediaType.TEXT_HTML_VALUE)
    public void activateAccount(final HttpServletResponse response, @PathVariable("activationToken") final String activationToken)
        throws IOException {
        // The raw path segment goes straight to the person service, which decides the outcome.
        final AccountActivationResult result = _personService.activateAccount(activationToken);

        // The enum result is translated by page(...) into the URL to redirect to.
        response.sendRedirect(page(result).getUrl());
    }

    @RequestMapping(value = "/newMail/{code}", produces = MediaType.TEXT_HTML_VALUE)
    public void activateNewMail(final HttpServletResponse response, @PathVariable("code") final String code)
        throws IOException {
        // The code is checked by the person service, which takes over the pending address.
        response.sendRedirect((_personService.activateNewMail(code) ? LoginPage.NEW_MAIL_VERIFIED : LoginPage.NEW_MAIL_FAILED).getUrl());
    }

    /**
     * Maps an activation result to its login page: ACCOUNT_BLOCKED gives the blocked page,
     * READY_FOR_LOGIN the success page, and every other constant falls to the failure page through
     * the default branch.
     */
    private static LoginPage page(final AccountActivationResult result) {
        final LoginPage page;
        switch (result) {
            case ACCOUNT_BLOCKED:
                page = LoginPage.ACCOUNT_ACTIVATION_BLOCKED;
                break;
            case READY_FOR_LOGIN:
                page = LoginPage.ACCOUNT_ACTIVATION_SUCCEED;
                break;
            // Any result added to AccountActivationResult later also lands here and shows the
            // failure page until a case is added.
            default:
                page = LoginPage.ACCOUNT_ACTIVATION_FAILURE;
        }
        return page;
    }
}
