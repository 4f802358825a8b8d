/*
 * Splits HTTP session handling by request path: requests under /config get their own session store
 * and cookie, and all other requests go to the application's regular session filter. The
 * cookieSerializer bean sets the name and path of the regular session cookie. The
 * justSessionRepositoryFilter bean builds a second, in-memory SessionRepositoryFilter once, at
 * bean creation. It then returns a filter that picks one of the two delegates for each request.
 */
package de.braretix.session.configuration;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.session.MapSession;
import org.springframework.session.MapSessionRepository;
import org.springframework.session.web.http.CookieHttpSessionIdResolver;
import org.springframework.session.web.http.CookieSerializer;
import org.springframework.session.web.http.DefaultCookieSerializer;
import org.springframework.session.web.http.SessionRepositoryFilter;
import org.springframework.web.filter.OncePerRequestFilter;

@Configuration
@ParametersAreNonnullByDefault
public class JucoSessionConfiguration {

    /**
     * A single static matcher serves every request the routing filter sees, since matching reads
     * only the incoming request.
     */
    private static final AntPathRequestMatcher SUPEROPERTY_CONFIG_PATH = new AntPathRequestMatcher("/config/**");

    @Nonnull
    @Bean(name = "cookieSerializer")
    public CookieSerializer cookieSerializer() {
        final DefaultCookieSerializer cookieSerializer = new DefaultCookieSerializer();
        // A fixed cookie name keeps this session id apart from the JUST_ADMIN_SESSION cookie set
        // below.
        cookieSerializer.setCookieName("JUST_SESSION");
        // Path "/" makes the browser send this cookie with every request to the host.
        cookieSerializer.setCookiePath("/");
        return cookieSerializer;
    }

    @Nonnull
    @Bean(name = "justSessionRepositoryFilter")
    public Filter justSessionRepositoryFilter(
            final @Qualifier("springSessionRepositoryFilter") Filter springSessionRepositoryFilter,
            @SuppressWarnings("unused") final ServletContext servletContext) {
        // A separate serializer with its own cookie name keeps the two session ids from
        // overwriting each other in the browser. Its path limits where the browser sends it.
        final DefaultCookieSerializer cookieSerializer = new DefaultCookieSerializer();
        cookieSerializer.setCookieName("JUST_ADMIN_SESSION");
        cookieSerializer.setCookiePath("/toro/config");
        final CookieHttpSessionIdResolver sessionIdResolver = new CookieHttpSessionIdResolver();
        sessionIdResolver.setCookieSerializer(cookieSerializer);
        // Sessions kept in this map live only in this JVM's memory and are gone after a restart.
        // The concurrent map allows requests on parallel threads.
        final SessionRepositoryFilter<MapSession> superopertySessionRepositoryFilter = new SessionRepositoryFilter<>(
                new MapSessionRepository(new ConcurrentHashMap<>()));
        superopertySessionRepositoryFilter.setHttpSessionIdResolver(sessionIdResolver);

        // OncePerRequestFilter keeps the delegate from wrapping the same request twice when it is
        // dispatched again internally.
        return new OncePerRequestFilter() {

            @Override
            protected void doFilterInternal(final HttpServletRequest request, final HttpServletResponse response,
                    final FilterChain filterChain) throws ServletException, IOException {
                // config requests use a separate in-memory session, all others the regular session filter
                final Filter filter = SUPEROPERTY_CONFIG_PATH.matches(request)
                        ? superopertySessionRepositoryFilter
                        : springSessionRepositoryFilter;
                // The chosen delegate continues the chain itself, so filterChain is not called
                // again here. Calling it again would run later filters twice.
                filter.doFilter(request, response, filterChain);
            }
        };
    }
}
