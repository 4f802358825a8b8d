/*
 * Supplies the value of any Spring MVC handler parameter annotated with AuthorizedContext.
 * supportsParameter selects parameters by that annotation alone, and resolveArgument ignores the
 * request, model and binder and returns whatever the injected RestApiAuthorizationContextProvider
 * resolves.
 */
package de.braretix.api.connect.security;

import de.braretix.onx.authorization.common.AuthorizedContext;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

@Service
public class AuthorizationContextArgumentResolver implements HandlerMethodArgumentResolver
{
  private final RestApiAuthorizationContextProvider _authorizationContextProvider;

  @Autowired
  public AuthorizationContextArgumentResolver(final RestApiAuthorizationContextProvider provider)
  {
    _authorizationContextProvider = provider;
  }

  @Override
  public boolean supportsParameter(final MethodParameter parameter)
  {
    // The parameter's declared type is not checked here, so any parameter carrying the annotation
    // gets the provider's result.
    return parameter.hasParameterAnnotation(AuthorizedContext.class);
  }

  @Override
  public @Nullable Object resolveArgument(final MethodParameter parameter,
      final @Nullable ModelAndViewContainer mavContainer,
      final NativeWebRequest webRequest,
      final @Nullable WebDataBinderFactory binderFactory)
  {
    // The provider is asked again on every call, so each request gets a freshly resolved context.
    return _authorizationContextProvider.resolve();
  }
}
