/*
 * Spring MVC argument resolver that fills every controller parameter declared as
 * TaskAuthorizationContext with the context the provider builds for the current user;
 * supportsParameter selects the parameters and resolveArgument supplies the value.
 */
package de.braretix.connect.api.tasks.controller;

import de.braretix.onx.tasks.authorization.TaskAuthorizationContext;

import org.jspecify.annotations.Nullable;
import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * Hands the task controllers the task authorization context of the current user for every
 * parameter of type TaskAuthorizationContext.
 */
public class TaskAuthorizationContextArgumentResolver implements HandlerMethodArgumentResolver {

  private final TaskAuthorizationContextProvider _taskAuthorizationContextProvider;

  public TaskAuthorizationContextArgumentResolver(final TaskAuthorizationContextProvider taskAuthorizationContextProvider) {
    _taskAuthorizationContextProvider = taskAuthorizationContextProvider;
  }

  @Override
  public boolean supportsParameter(final MethodParameter parameter) {
    // Exact class match: parameters typed as a subtype or supertype of TaskAuthorizationContext
    // are not resolved here.
    return TaskAuthorizationContext.class.equals(parameter.getParameterType());
  }

  @Override
  public Object resolveArgument(final MethodParameter parameter,
      final @Nullable ModelAndViewContainer mavContainer,
      final NativeWebRequest webRequest,
      final @Nullable WebDataBinderFactory binderFactory) {
    // The request, model and binder play no part; the provider throws NotLoggedInException when no
    // user is logged in, so the handler method is not reached then.
    return _taskAuthorizationContextProvider.getContextForCurrentUser();
  }
}
