/*
 * Builds the authorization context for the user of the current HTTP request from the security
 * context and the request locale, leaving context creation and tenant checks to
 * AuthorizationContextProvider. A refusal from that provider logs the session out and turns into a
 * NotLoggedInException, so callers face one failure type. The no-argument variant takes the
 * request and response from the thread-bound request attributes, so it only works while a request
 * is being handled.
 */
package de.braretix.onx.authorization.business.impl;

import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.FrontendLoginService;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.security.SecurityUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.LocaleResolver;

/**
 * Registered under this explicit bean name.
 */
@Service("sessionAuthorizationContextProvider")
public class SessionAuthorizationContextProviderImpl implements SessionAuthorizationContextProvider {

   private static final Logger LOGGER = LoggerFactory.getLogger(SessionAuthorizationContextProviderImpl.class);

   @Autowired
   private AuthorizationContextProvider _authorizationContextProvider;

   @Autowired
   private LocaleResolver _localeResolver;

   /**
    * Used only to end the session when a context is refused.
    */
   @Autowired
   private FrontendLoginService _loginService;

   @Override
   public AuthorizationContext getAuthorizationContextForCurrentUser(HttpServletRequest request, HttpServletResponse response) {
      final PersonId personId= SecurityUtils.getNonnullUserId();
      // With no tenant in the security context, null is passed on as the tenant.
      final TenantId tenantId= SecurityUtils.getTenantId().orElse(null);
      // Only the language part of the resolved locale is used, e.g. "de" from de_DE.
      final String locale =_localeResolver.resolveLocale(request).getLanguage();

      try {
         // With the provider implementation in this package, this checks READ on the given tenant,
         // or tenant management when the tenant is null, and may switch to the only tenant; these
         // checks are what can throw here.
         return _authorizationContextProvider.getAuthorizationContext(personId, tenantId, locale);
      } catch (PermissionDeniedException | NotLoggedInException ex) {
         // Logout comes before the rethrow, so a refused user does not keep an active session for
         // the next request.
         _loginService.logout(request, response);
         LOGGER.warn("User {} not allowed to log in to tenant {}", personId, tenantId);
         // The original exception stays attached as the cause; the logged-in-or-not method below
         // relies on every refusal arriving as this one type.
         throw new NotLoggedInException(ex.getMessage(),ex);
      }
   }

   @Override
   public AuthorizationContext getAuthorizationContextForCurrentUser() {
      // Bound by the DispatcherServlet (or RequestContextFilter) for the request being served.
      final ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
      // currentRequestAttributes throws IllegalStateException when no request is bound, and the
      // cast assumes servlet request attributes.
      return getAuthorizationContextForCurrentUser(attributes.getRequest(), attributes.getResponse());
   }

   /**
    * Returns the anonymous context for unauthenticated users. It does the same for authenticated
    * users whose context is refused, after they have been logged out.
    */
   @Override
   public AuthorizationCheckContext getAuthorizationCheckContextForLoggedInOrNotLoggedInUser(HttpServletRequest request,
                                                                                             HttpServletResponse response) {
      if (!SecurityUtils.isAuthenticatedUser()) {
         return _authorizationContextProvider.getAuthorizationContextForNotLoggedInUser();
      }
      try {
         // A refusal has already logged the user out inside this call, so the catch below only
         // substitutes the anonymous context.
         return getAuthorizationContextForCurrentUser(request, response);
      } catch (NotLoggedInException e) {
         return _authorizationContextProvider.getAuthorizationContextForNotLoggedInUser();
      }
   }
}
