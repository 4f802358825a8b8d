/*
 * Spring MVC argument resolver that fills any controller parameter of type
 * ScimAuthorizationContext with the caller's tenant. It reads the Authentication that Spring
 * Security already holds for the current request, rejects missing or unauthenticated callers, and
 * derives the tenant from either a JWT claim or a client token. Every failure surfaces as
 * ScimUnauthorizedException.
 */
package de.braretix.api.scim.auth;

import de.braretix.jwtfilter.JwtAuthenticationToken;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.security.ClientAuthenticationToken;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.MethodParameter;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/** Resolves SCIM authorization context from the Spring Security context. */
public class ScimAuthorizationContextResolver implements HandlerMethodArgumentResolver {

  private static final Logger LOG =
      LoggerFactory.getLogger(ScimAuthorizationContextResolver.class);

  @Override
  public boolean supportsParameter(final MethodParameter parameter) {
    // Exact type match, so a parameter declared as Object or as an Optional of the context is not
    // handled here.
    return ScimAuthorizationContext.class.equals(parameter.getParameterType());
  }

  @Override
  public ScimAuthorizationContext resolveArgument(
      final @Nullable MethodParameter parameter,
      final @Nullable ModelAndViewContainer mavContainer,
      final @Nullable NativeWebRequest webRequest,
      final @Nullable WebDataBinderFactory binderFactory) {
    Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

    if (authentication == null || !authentication.isAuthenticated()) {
      throw new ScimUnauthorizedException("No authenticated caller");
    }

    // JWT callers carry the tenant in a custom claim, while client tokens expose it directly; any
    // other Authentication type is logged and refused.
    if (authentication instanceof JwtAuthenticationToken jwtToken) {
      return new ScimAuthorizationContext(retrieveTenantId(jwtToken));
    }

    if (authentication instanceof ClientAuthenticationToken clientAuthenticationToken) {
      return new ScimAuthorizationContext(clientAuthenticationToken.getTenantId());
    }

    LOG.warn("Authentication of type {} is not supported", authentication.getClass().getName());
    throw new ScimUnauthorizedException("Unsupported authentication type");
  }

  private static TenantId retrieveTenantId(final JwtAuthenticationToken jwtToken) {
    // The claim value may be of any type, so it is stringified before parsing; a missing claim
    // fails here, and a present but unparsable value fails below.
    var hopefullyATenantId = jwtToken.getCustomJwtClaims().get("tenantId");
    if (hopefullyATenantId == null) {
      throw new ScimUnauthorizedException("JWT carries no tenantId claim");
    }

    return TenantId.parse(hopefullyATenantId.toString())
        .orElseThrow(
            () -> {
              // The bad value goes only to the log, while the caller gets a generic message.
              LOG.warn("Received an unparsable TenantId {}", hopefullyATenantId);
              return new ScimUnauthorizedException("An error occurred authorizing the action.");
            });
  }
}
