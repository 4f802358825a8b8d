package de.braretix.auth;

import de.braretix.jwtfilter.JwtAuthenticationProcessingFilter;
import de.braretix.jwtfilter.verifier.JwtVerifier;
import de.braretix.onx.authorization.business.FrontendLoginService;
import de.braretix.onx.security.jwt.ExternalLoginAuthenticationFilter;
import de.braretix.onx.security.service.JustAuthenticationProvider;

import jakarta.servlet.Filter;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.DelegatingAuthenticationEntryPoint;
import org.springframework.security.web.authentication.HttpStatusEntryPoint;
import org.springframework.security.web.authentication.LoginUrlAuthenticationEntryPoint;
import org.springframework.security.web.authentication.preauth.AbstractPreAuthenticatedProcessingFilter;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;
import org.springframework.security.web.servlet.util.matcher.PathPatternRequestMatcher;
import org.springframework.security.web.transport.HttpsRedirectFilter;
import org.springframework.security.web.util.matcher.OrRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcherEntry;

@Configuration
@EnableWebSecurity
public class WebSecurityConfig {

    /**
     * Open to everyone in the authorization rules. It is not part of PUBLIC_PATHS, so the JWT
     * filter is not told to ignore it.
     */
    private static final String INTERNAL = "/internal/**";

    private static final String[] PUBLIC_PATHS = new String[]{
            "/rest/internal/**",
            "/rest/heartbeat",
            "/monitoring/**",
            "/config/**",
            "/internal/monitoring/**",
            "/external/login/error",
            "/login/config",
            "/login/legalAgreement",
            "/www/**",
            "/font/**",
            "/toro/**",
            "/assets/**",
            "/api/*/i18n/**",
            "/resource/i18n**",
            "/api/*/info/**",
            "/api/*/account/unauthorized/**",
            "/swagger-ui/**",
            "/swagger-resources/**",
            "/v3/api-docs/**",
            "/terms",
            "/privacy",
            "/imprint",
            "/help",
            "/press",
            "/about",
            "/articlesOfAssociation",
            "/registerTenant/**",
            "/requestActivation",
            "/requestNewPassword",
            "/activateAccount/**",
            "/newMail/**",
            "/outdatedBrowser",
    };

    /**
     * The qualified parameters pick specific beans by name, so renaming any of those beans stops
     * the context from starting.
     */
    @Bean
    protected SecurityFilterChain configure(
            final HttpSecurity http,
            @Qualifier("encryptedJwtVerifier")
            final JwtVerifier jwtVerifier,
            @Qualifier("jwtTokenAuthenticationProvider")
            final JustAuthenticationProvider jwtTokenAuthenticationProvider,
            final FrontendLoginService frontEndloginService,
            @Qualifier("justSessionRepositoryFilter")
            final Filter superopertySessionFilter,
            final ExternalLoginAuthenticationFilter externalLoginAuthenticationFilter,
            @Qualifier("authenticationManager")
            final AuthenticationManager justConnectAuthenticationManager) throws Exception {

        // One builder with default settings creates every matcher, so all patterns follow the same
        // path-pattern syntax.
        PathPatternRequestMatcher.Builder mvc = PathPatternRequestMatcher.withDefaults();

        // This matcher matches a request if any public pattern does. It is used both as the JWT
        // filter's skip list and in permitAll, so one array keeps the two in step.
        final OrRequestMatcher ignoredPaths = new OrRequestMatcher(Arrays.stream(PUBLIC_PATHS).map(mvc::matcher)
                .collect(Collectors.toList()));

        final RequestMatcher internalPathsMatcher = mvc.matcher(INTERNAL);
        // The filter is created with new, so only the calls below configure it.
        final JwtAuthenticationProcessingFilter jwtAuthenticationProcessingFilter = new ToroJwtProcessingFilter(
                jwtVerifier, jwtTokenAuthenticationProvider, frontEndloginService);
        // Requests matching ignoredPaths bypass the filter. The "/resource/html" matcher is passed
        // as its cookie-only verification matcher.
        jwtAuthenticationProcessingFilter
                .applyIgnoreFilterMatcher(ignoredPaths)
                .applyAllowCookieOnlyVerificationMatcher(mvc.matcher("/resource/html"));

        // Authorization rules are checked in order and the first match wins, so the permitAll
        // entries must stay before anyRequest().authenticated(). Each addFilterBefore places a
        // filter just ahead of a built-in one: JWT before pre-authentication, session before HTTPS
        // redirect, external login before basic authentication.
        http
                .authorizeHttpRequests(authorizeRequests ->
                        authorizeRequests
                                .requestMatchers(mvc.matcher("/config/**")).permitAll()
                                .requestMatchers(ignoredPaths).permitAll()
                                .requestMatchers(internalPathsMatcher).permitAll()
                                .anyRequest().authenticated()
                )
                .csrf(csrf -> csrf.disable())
                .headers(headers -> headers.frameOptions(frameOptionsConfig -> frameOptionsConfig.sameOrigin()))
                .requestCache(requestCache -> requestCache.disable())
                .anonymous(AbstractHttpConfigurer::disable) //to have Principal as null instead of 'anonymousUser'
                .sessionManagement(sessionManagement -> sessionManagement.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
                .authenticationManager(justConnectAuthenticationManager)
                .addFilterBefore(jwtAuthenticationProcessingFilter, AbstractPreAuthenticatedProcessingFilter.class)
                .addFilterBefore(superopertySessionFilter, HttpsRedirectFilter.class)
                .addFilterBefore(externalLoginAuthenticationFilter, BasicAuthenticationFilter.class)
                .exceptionHandling(
                        (ex) -> ex.authenticationEntryPoint(authenticationEntryPoint())
                )
                .logout(logout -> logout.invalidateHttpSession(true))
        ;
        // An HttpSecurity instance can be built only once, so this must stay the last call on it.
        return http.build();
    }

    @Bean
    public AuthenticationEntryPoint authenticationEntryPoint() {

        // add rule for XMLHttpRequests
        final RequestMatcher ajaxRequestMatcher = request ->
                "XMLHttpRequest".equals(request.getHeader("X-Requested-With"));

        // FORBIDDEN for ajax, redirect for human
        final HttpStatusEntryPoint point = new HttpStatusEntryPoint(HttpStatus.FORBIDDEN);
        // Used when no delegate matches. For example, a browser opening "/dashboard" without a
        // token is redirected to "/", while a request that sends X-Requested-With: XMLHttpRequest
        // receives 403 instead.
        final AuthenticationEntryPoint defaultEntryPoint = new LoginUrlAuthenticationEntryPoint("/");
        final List<RequestMatcherEntry<AuthenticationEntryPoint>> delegates = List.of(
                new RequestMatcherEntry<>(ajaxRequestMatcher, point));
        // Delegates are tried in list order and the first matching one handles the request. With
        // only the AJAX entry, every other request falls through to the login redirect.
        return new DelegatingAuthenticationEntryPoint(defaultEntryPoint, delegates);
    }

}
