/*
 * Configures Spring MVC for the REST API. It registers the multipart resolver bean and adds two
 * argument resolvers that share the injected authorization context provider. It puts a plain-text
 * converter and a JSON converter built on the injected object mapper ahead of the default
 * converters. It also attaches a no-cache interceptor and a client-version interceptor to API path
 * patterns. A JSP view resolver together with two view controllers maps the two auth pages to JSP
 * files under /api/views.
 */
package de.braretix.connect.api.configuration;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.connect.api.security.AuthorizationContextArgumentResolver;
import de.braretix.connect.api.security.RestApiAuthorizationContextProvider;
import de.braretix.connect.api.tasks.controller.TaskAuthorizationContextArgumentResolver;
import de.braretix.onx.social.SocialClientVersionsService;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpHeaders;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.ViewResolverRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;
import org.springframework.web.servlet.view.InternalResourceViewResolver;

/**
 * Web MVC configuration of the REST API.
 */
@EnableWebMvc
@Configuration
@ParametersAreNonnullByDefault
public class JustRestApiWebConfiguration implements WebMvcConfigurer {
    /** authorization context provider for the argument resolvers. */
    @Autowired
    private RestApiAuthorizationContextProvider _authorizationContextProvider;

    /** custom json mapper. */
    @Autowired
    @Qualifier("objectMapper")
    private ObjectMapper _objectMapper;

    /** client versions service. */
    @Autowired
    private SocialClientVersionsService _socialClientVersionsService;

    /**
     * {@link HandlerInterceptorAdapter} that sets the necessary headers s.t. JSON data doesn't get cached.
     */
    private static class JsonCachingInterceptor extends HandlerInterceptorAdapter {
        /** Value for "Cache-Control" header. */
        private static final String NO_CACHE_VALUE = "no-store, no-cache, no-transform, must-revalidate, max-age=0";

        /**
         * Acts only on GET requests that carry an Accept header, in any letter case. For those, it
         * only adds the no-cache headers when the lower-cased Accept value starts with
         * application/json.
         */
        @Override
        public boolean preHandle(final HttpServletRequest request, final HttpServletResponse response,
                final Object handler) {
            // If a request sends several Accept headers, getHeader returns only the first of them,
            // and only that one is inspected.
            final String accept = request.getHeader("Accept");
            // the request method is compared case insensitively
            if ((accept != null) && "GET".equalsIgnoreCase(request.getMethod())) {
                // The check is a prefix test, so "application/json;charset=UTF-8" matches, but
                // "text/html, application/json" does not and stays cacheable.
                if (accept.toLowerCase().startsWith("application/json")) {
                    response.setHeader(HttpHeaders.CACHE_CONTROL, NO_CACHE_VALUE);
                    // remove pragma header, if existing.
                    if (response.containsHeader("Pragma")) {
                        response.setHeader("Pragma", "");
                    }
                }
            }
            // Returns true in every branch, so this interceptor never stops a request from
            // reaching its handler.
            return true;
        }
    }

    /**
     * DispatcherServlet looks up the multipart resolver by the bean name "multipartResolver".
     * Under any other name, multipart request bodies would not be parsed.
     */
    @Nonnull
    @Bean(name = "multipartResolver")
    public CommonsMultipartResolver getCommonsMultipartResolver() {
        return new CommonsMultipartResolver();
    }

    @Override
    public void addArgumentResolvers(final List<HandlerMethodArgumentResolver> argumentResolvers) {
        // Custom argument resolvers are consulted after Spring's built-in ones. Both resolvers
        // read from the same provider instance.
        argumentResolvers.add(new AuthorizationContextArgumentResolver(_authorizationContextProvider));
        argumentResolvers.add(new TaskAuthorizationContextArgumentResolver(_authorizationContextProvider));
    }

    @Override
    public void extendMessageConverters(final List<HttpMessageConverter<?>> converters) {
        // plain text
        final StringHttpMessageConverter stringHttpMessageConverter = new StringHttpMessageConverter();
        // Keeps the converter from adding an Accept-Charset header that lists every available
        // charset to text responses.
        stringHttpMessageConverter.setWriteAcceptCharset(false);
        // Index 0 puts this converter ahead of the defaults already in the list. A String return
        // value is therefore written as plain text rather than going to a JSON converter.
        converters.add(0, stringHttpMessageConverter);

        // override standard json converter
        converters.add(1, new MappingJackson2HttpMessageConverter(_objectMapper));
    }

    @Override
    public void addInterceptors(final InterceptorRegistry registry) {
        // The no-cache interceptor covers eight API path prefixes, including the chat, search and
        // mobile APIs.
        registry.addInterceptor(new JsonCachingInterceptor()).addPathPatterns("/api/**", "/profile/api/**",
                "/context/api/**", "/connect/api/**", "/chat/api/**", "/profile-migration/api/**", "/search/api/**",
                "/mobile/api/**");
        registry.addInterceptor(new JustSocialAppVersionCheckInterceptor(_socialClientVersionsService))
                .addPathPatterns("/api/**", "/mobile/api/**");
    }

    @Override
    public void configureViewResolvers(final ViewResolverRegistry registry) {
        final InternalResourceViewResolver resolver = new InternalResourceViewResolver();
        // The prefix and suffix are concatenated around the view name, so view "/approve" resolves
        // to "/api/views/approve.jsp".
        resolver.setPrefix("/api/views");
        resolver.setSuffix(".jsp");
        // Lets the JSP pages read Spring beans as request attributes by bean name.
        resolver.setExposeContextBeansAsAttributes(true);
        // Order 2 places this resolver after any resolver with a lower order value.
        resolver.setOrder(2);

        registry.viewResolver(resolver);
    }

    @Override
    public void addViewControllers(final ViewControllerRegistry registry) {
        // Each auth URL renders a JSP directly without a controller, for example "/auth/index"
        // renders "/api/views/index.jsp".
        registry.addViewController("/auth/approve").setViewName("/approve");
        registry.addViewController("/auth/index").setViewName("/index");
    }
}
