/*
 * Configures Spring Security with one filter chain whose sessions are STATELESS. The chain permits
 * a fixed list of public paths, everything under /config and /internal, and requires
 * authentication for every other request. A custom JWT filter gets the same public paths as its
 * ignore matcher and a separate cookie-only verification matcher for /resource/html. Session,
 * external-login and JWT filters are inserted at fixed positions. Authentication failures go to an
 * entry point that answers XMLHttpRequest calls with 403 and redirects all other requests to "/".
 */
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

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.config.annotation.web.configurers.HeadersConfigurer;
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

@ParametersAreNonnullByDefault
@Configuration
@EnableWebSecurity
public class WebSecurityConfig {
	/**
	 * Permitted without authentication, but unlike PUBLIC_PATHS it is not in the ignore matcher
	 * handed to the JWT filter.
	 */
	private static final String INTERNAL = "/internal/**";
	/**
	 * Path patterns in which ** matches the rest of the path and * matches one segment; the same
	 * list both permits requests and tells the JWT filter what to ignore.
	 */
	private static final String[] PUBLIC_PATHS = {
			"/rest/internal/**", "/rest/heartbeat", "/monitoring/**", "/config/**",
			"/internal/monitoring/**",
			"/external/login/error",
			"/login/config",
			"/login/legalAgreement",
			"/assets/**",
			"/www/**",
			"/font/**",
			// requests without authentication
			"/api/*/i18n/**",
			"/resource/i18n**",
			"/api/*/info/**",
			"/api/*/account/unauthorized/**",
			"/api/*/theme/global",
			"/swagger-ui/**",
			"/swagger-resources/**",
			"/v3/api-docs/**",
			// static pages
			"/terms",
			"/privacy",
			"/imprint",
			"/help",
			"/press",
			"/about",
			"/articlesOfAssociation",
			// login actions that do not need authentication (they are authentication)
			"/registerTenant/**", "/requestActivation", "/requestNewPassword", "/activateAccount/**", "/newMail/**",
			"/outdatedBrowser" };


	@Bean
	protected SecurityFilterChain configure(final HttpSecurity http,
											@Qualifier("encryptedJwtVerifier") final JwtVerifier jwtVerifier,
											@Qualifier("jwtTokenAuthenticationProvider") final JustAuthenticationProvider jwtTokenAuthenticationProvider,
											final FrontendLoginService frontEndloginService,
											@Qualifier("justSessionRepositoryFilter") final Filter supeopertySessionFilter,
											final ExternalLoginAuthenticationFilter externalLoginAuthenticationFilter,
											@Qualifier("authenticationManager") final AuthenticationManager justConnectAuthenticationManager) {
		final PathPatternRequestMatcher.Builder pathRequestMatcher = PathPatternRequestMatcher.withDefaults();

		// A single combined matcher, so that the permitAll rule and the JWT filter's ignore list
		// always cover the same paths.
		final OrRequestMatcher ignoredPaths = new OrRequestMatcher(Arrays.stream(PUBLIC_PATHS)
				.map(pathRequestMatcher::matcher)
				.collect(Collectors.toList()));

		final RequestMatcher internalPathsMatcher = pathRequestMatcher.matcher(INTERNAL);
		final JwtAuthenticationProcessingFilter jwtAuthenticationProcessingFilter= new ToroJwtProcessingFilter(jwtVerifier,
				jwtTokenAuthenticationProvider, frontEndloginService);

		// The filter is configured here, before it is added to the chain below.
		jwtAuthenticationProcessingFilter.applyIgnoreFilterMatcher(ignoredPaths)
				.applyAllowCookieOnlyVerificationMatcher(pathRequestMatcher.matcher("/resource/html"));
		// Rules are matched in order, so the three permitAll entries must stay ahead of
		// anyRequest().authenticated(). With anonymous access disabled, unauthenticated requests
		// to protected paths reach the entry point instead of getting an anonymous token.
		http
				.authorizeHttpRequests((requests) -> requests
						.requestMatchers(pathRequestMatcher.matcher("/config/**")).permitAll()
						.requestMatchers(ignoredPaths).permitAll()
						.requestMatchers(internalPathsMatcher).permitAll()
						.anyRequest()
						.authenticated())
				.csrf(AbstractHttpConfigurer::disable)
				.headers(c -> c.frameOptions(HeadersConfigurer.FrameOptionsConfig::sameOrigin))
				.requestCache(AbstractHttpConfigurer::disable)
				.anonymous(AbstractHttpConfigurer::disable)
				.sessionManagement((sessionCfg) -> sessionCfg.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
				.authenticationManager(justConnectAuthenticationManager)
				.addFilterBefore(jwtAuthenticationProcessingFilter, AbstractPreAuthenticatedProcessingFilter.class)
				.addFilterBefore(supeopertySessionFilter, HttpsRedirectFilter.class)
				.addFilterBefore(externalLoginAuthenticationFilter, BasicAuthenticationFilter.class)
				.exceptionHandling((ex) -> ex.authenticationEntryPoint(authenticationEntryPoint()))
				.logout((c) -> c.invalidateHttpSession(true));
		return http.build();
	}

	@Bean
	public AuthenticationEntryPoint authenticationEntryPoint(){
        final var ajaxRequestMatcher = (RequestMatcher) request -> "XMLHttpRequest".equals(request.getHeader("X-Requested-With"));
		final var point = new HttpStatusEntryPoint(HttpStatus.FORBIDDEN);
		final var defaultEntryPoint = new LoginUrlAuthenticationEntryPoint("/");
		final var delegates = List.of(new RequestMatcherEntry<AuthenticationEntryPoint>(ajaxRequestMatcher,point));
		return new DelegatingAuthenticationEntryPoint(defaultEntryPoint, delegates);
	}
}
