package de.braretix.session.configuration;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.web.servlet.util.matcher.PathPatternRequestMatcher;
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
public class JucoSessionConfiguration {

    private static final PathPatternRequestMatcher SUPEROPERTY_CONFIG_PATH = PathPatternRequestMatcher.withDefaults().matcher("/config/**");

    @Bean
    public MapSessionRepository sessionRepository() {
        // A concurrent map because sessions are read and written from many request threads at
        // once.
        return new MapSessionRepository(new ConcurrentHashMap<>());
    }

    @Bean(name = "cookieSerializer")
    public CookieSerializer cookieSerializer() {
        final DefaultCookieSerializer cookieSerializer = new DefaultCookieSerializer();
        cookieSerializer.setCookieName("JUST_SESSION");
        cookieSerializer.setCookiePath("/");
        return cookieSerializer;
    }

    @Bean(name = "justSessionRepositoryFilter")
    public Filter justSessionRepositoryFilter(
        final @Qualifier("springSessionRepositoryFilter") Filter springSessionRepositoryFilter
    ) {
        final var cookieSerializer = new DefaultCookieSerializer();
        cookieSerializer.setCookieName("JUST_ADMIN_SESSION");
        cookieSerializer.setCookiePath("/toro/config");

        final var sessionIdResolver = new CookieHttpSessionIdResolver();
        sessionIdResolver.setCookieSerializer(cookieSerializer);
        // A fresh map store, not the sessionRepository bean, so config sessions can't be found
        // through the regular cookie or the other way round.
        final var superopertySessionRepositoryFilter = new SessionRepositoryFilter<MapSession>(
            new MapSessionRepository(new ConcurrentHashMap<>())
        );
        superopertySessionRepositoryFilter.setHttpSessionIdResolver(sessionIdResolver);

        // Sends each request through exactly one of the two session filters, and that filter then
        // carries on down the chain; extending OncePerRequestFilter keeps the choice from being
        // made again when the same request is dispatched twice.
        return new OncePerRequestFilter() {

            @Override
            protected void doFilterInternal(
                final HttpServletRequest request,
                final HttpServletResponse response,
                final FilterChain filterChain
            ) throws ServletException, IOException {
                (SUPEROPERTY_CONFIG_PATH.matches(request) ? superopertySessionRepositoryFilter : springSessionRepositoryFilter).doFilter(
                    request,
                    response,
                    filterChain
                );
            }

        };
    }

}
