/*
 * Picks once, at construction, which entry point handles unauthenticated requests, and forwards
 * every commence call to it. If the manager exposes a provider that supports Kerberos service
 * tokens, SPNEGO is used. Otherwise, a non-blank login URL gives a redirect to it, and anything
 * else gives a plain 403. Providers can be found only on managers that implement
 * HasAuthenticationProvider or are ProviderManager instances.
 */
package de.braretix.onx.security.kerberos;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.security.service.HasAuthenticationProvider;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.kerberos.authentication.KerberosServiceRequestToken;
import org.springframework.security.kerberos.web.authentication.SpnegoEntryPoint;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.authentication.Http403ForbiddenEntryPoint;
import org.springframework.security.web.authentication.LoginUrlAuthenticationEntryPoint;

@ParametersAreNonnullByDefault
public class OptionalSpnegoEntryPoint implements AuthenticationEntryPoint {

    /**
     * This is fixed when the object is built. The manager's providers are not checked again, so
     * providers added later do not change the choice.
     */
    private final AuthenticationEntryPoint _actualEntryPoint;

    public OptionalSpnegoEntryPoint(AuthenticationManager authenticationManager) {
        this(null, authenticationManager);
    }

    public OptionalSpnegoEntryPoint(@Nullable String forwardUrl, AuthenticationManager authenticationManager) {
        this(forwardUrl, null, authenticationManager);
    }

    public OptionalSpnegoEntryPoint(@Nullable String forwardUrl, @Nullable String loginUrl, AuthenticationManager authenticationManager) {
        // Example: with no Kerberos provider and loginUrl "/login", requests are sent to /login;
        // with a null or blank loginUrl they get 403. forwardUrl matters only in the SPNEGO case,
        // and the shorter constructors pass null for the missing URLs.
        _actualEntryPoint = hasKerberosAuthenticationProvider(authenticationManager) ? new SpnegoEntryPoint(forwardUrl)
                : StringUtil.isBlank(loginUrl) ? new Http403ForbiddenEntryPoint() : new LoginUrlAuthenticationEntryPoint(loginUrl);
    }

    private boolean hasKerberosAuthenticationProvider(AuthenticationManager authenticationManager) {
        for (AuthenticationProvider provider : getProvider(authenticationManager)) {
            // The first provider that matches is enough, so the order of providers does not
            // matter.
            if (provider.supports(KerberosServiceRequestToken.class)) {
                return true;
            }
        }
        return false;
    }

    @Nonnull
    private Iterable<AuthenticationProvider> getProvider(AuthenticationManager authenticationManager) {
        // HasAuthenticationProvider is checked first, so a manager that is both kinds is read
        // through that interface.
        if (HasAuthenticationProvider.class.isInstance(authenticationManager)) {
            return HasAuthenticationProvider.class.cast(authenticationManager).getProviders();
        }
        if (ProviderManager.class.isInstance(authenticationManager)) {
            return ProviderManager.class.cast(authenticationManager).getProviders();
        }
        // Any other manager type yields no providers, so the Kerberos path is never chosen for it.
        return ImmutableList.of();
    }

    @Override
    public void commence(HttpServletRequest request, HttpServletResponse response,
            AuthenticationException authException) throws IOException, ServletException {
        _actualEntryPoint.commence(request, response, authException);
    }
}
