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
import org.springframework.session.config.annotation.web.http.EnableSpringHttpSession;
import org.springframework.session.web.http.CookieHttpSessionIdResolver;
import org.springframework.session.web.http.CookieSerializer;
import org.springframework.session.web.http.DefaultCookieSerializer;
import org.springframework.session.web.http.SessionRepositoryFilter;
import org.springframework.web.filter.OncePerRequestFilter;

@Configuration
@EnableSpringHttpSession
@ParametersAreNonnullByDefault
public class JucoSessionConfiguration {

    /**
     * Matched against the path within the application, so "/config" and anything below it are
     * routed to the separate store.
     */
    private static final AntPathRequestMatcher SUPEROPERTY_CONFIG_PATH =
        new AntPathRequestMatcher("/config/**");

    @Bean
    public MapSessionRepository sessionRepository() {
        // A concurrent map is used because requests on many threads read and write sessions in the
        // same map at once.
        return new MapSessionRepository(new ConcurrentHashMap<>());
    }

    @Nonnull
    @Bean(name = "cookieSerializer")
    public CookieSerializer cookieSerializer() {
        final DefaultCookieSerializer cookieSerializer = new DefaultCookieSerializer();
        // The path "/" makes the browser send this cookie with every request to the host.
        cookieSerializer.setCookieName("JUST_SESSION");
        cookieSerializer.setCookiePath("/");
        return cookieSerializer;
    }

    @Nonnull
    @Bean(name = "justSessionRepositoryFilter")
    public Filter justSessionRepositoryFilter(
        @Qualifier("springSessionRepositoryFilter") final Filter springSessionRepositoryFilter,
        final ServletContext servletContext) {

        // The browser sends this cookie only for URLs under /toro/config, and the routed filter
        // reads only this cookie.
        final DefaultCookieSerializer cookieSerializer = new DefaultCookieSerializer();
        cookieSerializer.setCookieName("JUST_ADMIN_SESSION");
        cookieSerializer.setCookiePath("/toro/config");
        final CookieHttpSessionIdResolver sessionIdResolver = new CookieHttpSessionIdResolver();
        sessionIdResolver.setCookieSerializer(cookieSerializer);
        // This repository is not a bean and is created once here, so config sessions never appear
        // in the regular store but are shared by all config requests.
        final SessionRepositoryFilter<MapSession> superopertySessionRepositoryFilter =
            new SessionRepositoryFilter<>(new MapSessionRepository(new ConcurrentHashMap<>()));
        superopertySessionRepositoryFilter.setHttpSessionIdResolver(sessionIdResolver);

        return new OncePerRequestFilter() {
            // Example: /config/users matches and uses the separate filter, while /orders falls
            // through to springSessionRepositoryFilter.
            @Override
            protected void doFilterInternal(
                final HttpServletRequest request,
                final HttpServletResponse response,
                final FilterChain filterChain)
                throws ServletException, IOException {

                // config requests get their own session store and cookie, all others the regular one
                (JucoSessionConfiguration.SUPEROPERTY_CONFIG_PATH.matches(request) ?
                    superopertySessionRepositoryFilter :
                    springSessionRepositoryFilter).doFilter(request, response, filterChain);
            }
        };
    }
}
