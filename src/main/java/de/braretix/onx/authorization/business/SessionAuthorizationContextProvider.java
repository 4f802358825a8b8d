package de.braretix.onx.authorization.business;

import com.ellebex.toro.common.shared.model.NotLoggedInException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;

public interface SessionAuthorizationContextProvider {


    /**
     * Never returns null; fails with NotLoggedInException when the current user gets no context.
     */
    @Nonnull
    @CheckReturnValue
    AuthorizationContext getAuthorizationContextForCurrentUser(
            @Nonnull HttpServletRequest request,
            @Nonnull HttpServletResponse response
    ) throws NotLoggedInException;


    /**
     * Same as the request/response form, for the request the current thread is serving (e.g. in
     * remote service calls that get no request passed).
     */
    @Nonnull
    @CheckReturnValue
    AuthorizationContext getAuthorizationContextForCurrentUser() throws NotLoggedInException;


    /**
     * Never returns null; covers both logged-in and anonymous callers.
     */
    @Nonnull
    @CheckReturnValue
    AuthorizationCheckContext getAuthorizationCheckContextForLoggedInOrNotLoggedInUser(
            @Nonnull HttpServletRequest request,
            @Nonnull HttpServletResponse response
    );
}
