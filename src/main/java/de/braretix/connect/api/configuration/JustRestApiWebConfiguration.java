/*
 * Sets up Spring MVC for the REST API. It registers two argument resolvers built on the injected
 * authorization providers and adds string, byte-array and JSON message converters, the last backed
 * by the shared JsonMapper. An interceptor marks JSON GET responses on the API paths as not
 * cacheable. It also maps two auth pages to JSP views under /api/views, declares the multipart
 * resolver, and installs a filter that drops trailing slashes from request paths.
 */
package de.braretix.connect.api.configuration;

import de.braretix.api.connect.security.AuthorizationContextArgumentResolver;
import de.braretix.api.connect.security.RestApiAuthorizationContextProvider;
import de.braretix.connect.api.tasks.controller.TaskAuthorizationContextArgumentResolver;
import de.braretix.connect.api.tasks.controller.TaskAuthorizationContextProvider;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverters;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.JacksonJsonHttpMessageConverter;
import org.springframework.web.filter.UrlHandlerFilter;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.multipart.support.StandardServletMultipartResolver;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.ViewResolverRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.view.InternalResourceViewResolver;

import tools.jackson.databind.json.JsonMapper;

/**
 * General Configuration for the Web-Interface.
 */
@EnableWebMvc
@Configuration
public class JustRestApiWebConfiguration implements WebMvcConfigurer {

  /** Interceptor to prevent json-api-calls from being cached. */
  private static final class JsonCachingInterceptor implements HandlerInterceptor {

    /** No-Cache header value. */
    private static final String NO_CACHE_VALUE = "no-store, no-cache, no-transform, must-revalidate, max-age=0";

    /**
     * Never stops a request: both branches return true, and the only effect is the extra headers
     * set on matching requests.
     */
    @Override
    public boolean preHandle(final HttpServletRequest request, final HttpServletResponse response,
        final Object handler) {
      final String accept = request.getHeader("Accept");
      // when no default-case-resource is requested
      if (accept != null &&
          // when only get-requests are made
          "GET".equalsIgnoreCase(request.getMethod()) &&
          // when only json-responses are requested
          accept.toLowerCase().startsWith(MediaType.APPLICATION_JSON_VALUE)) {

        // then we add the context-caching-disabled-headers
        response.setHeader(HttpHeaders.CACHE_CONTROL, NO_CACHE_VALUE);
        // and override Pragma header to be sure that it is no cached
        if (response.containsHeader(HttpHeaders.PRAGMA)) {
          response.setHeader(HttpHeaders.PRAGMA, "");
        }
        return true;

      } else {
        // otherwise we ignore the rule and just "continue" the interceptor-chain
        return true;
      }
    }

  }

  /** Authorization-Context-Provider where the current security-context can be requested from. */
  @Autowired
  private RestApiAuthorizationContextProvider _authorizationContextProvider;

  /** Builds the task authorization contexts the task controllers take as parameters. */
  @Autowired
  private TaskAuthorizationContextProvider _taskAuthorizationContextProvider;

  /** Json-Mapper to be used for building json-outputs for de-/serializing web-api-requests/-responses. */
  @Autowired
  private JsonMapper _jsonMapper;

  /**
   * Bean to handle File Uploads.
   *
   * @return the multipartResolver bean
   */
  @Bean(
      name = "multipartResolver")
  public MultipartResolver getCommonsMultipartResolver() {
    // DispatcherServlet looks up the multipart resolver under the bean name multipartResolver;
    // this resolver relies on the servlet container's own multipart support and its configuration.
    return new StandardServletMultipartResolver();
  }

  @Override
  public void addArgumentResolvers(final List<HandlerMethodArgumentResolver> argumentResolvers) {
    // Custom resolvers are consulted after Spring's built-in ones; these two supply the
    // authorization context parameters that controller methods declare.
    argumentResolvers.add(new AuthorizationContextArgumentResolver(_authorizationContextProvider));
    argumentResolvers.add(new TaskAuthorizationContextArgumentResolver(_taskAuthorizationContextProvider));
  }

  @Override
  public void configureMessageConverters(final HttpMessageConverters.ServerBuilder builder) {

    final var stringHttpMessageConverter = new StringHttpMessageConverter();
    stringHttpMessageConverter.setWriteAcceptCharset(false);
    // Added before the JSON converter, so String return values such as the generated translation
    // JavaScript are written as raw text rather than as a quoted JSON string; the flag above keeps
    // an Accept-Charset header listing every charset off the response.
    builder.addCustomConverter(stringHttpMessageConverter);

    builder.addCustomConverter(new ByteArrayHttpMessageConverter());

    // Reading and writing JSON use the injected mapper's settings rather than a default mapper.
    builder.addCustomConverter(new JacksonJsonHttpMessageConverter(_jsonMapper));
  }

  /**
   * Requests outside these patterns get no caching headers; one interceptor instance serves all
   * matching requests.
   */
  @Override
  public void addInterceptors(final InterceptorRegistry registry) {
    // URL-Patterns where to apply the content-caching prevention for json-contents
    registry.addInterceptor(new JsonCachingInterceptor()).addPathPatterns(new String[] {"/api/**", "/profile/api/**",
        "/context/api/**", "/connect/api/**", "/chat/api/**", "/profile-migration/api/**", "/search/api/**",
        "/mobile/api/**"});
  }

  @Override
  public void configureViewResolvers(final ViewResolverRegistry registry) {

    final InternalResourceViewResolver resolver = new InternalResourceViewResolver();
    // The view name goes between prefix and suffix, so view "/approve" resolves to
    // /api/views/approve.jsp; order 2 lets resolvers with a lower order value try first.
    resolver.setPrefix("/api/views");
    resolver.setSuffix(".jsp");
    resolver.setExposeContextBeansAsAttributes(true);
    resolver.setOrder(2);

    registry.viewResolver(resolver);
  }

  @Override
  public void addViewControllers(final ViewControllerRegistry registry) {

    // Renders the page without a controller method: /auth/approve shows /api/views/approve.jsp and
    // /auth/index shows /api/views/index.jsp.
    registry.addViewController("/auth/approve").setViewName("/approve");
    registry.addViewController("/auth/index").setViewName("/index");
  }

  @Bean
  public UrlHandlerFilter trailingSlashFilter() {
    final String allPaths = "/**";
    // wrapRequest passes the request on with the trailing slash removed instead of redirecting, so
    // /api/v1/theme/global/ reaches the handler for /api/v1/theme/global.
    return UrlHandlerFilter.trailingSlashHandler(allPaths).wrapRequest().build();
  }
}
