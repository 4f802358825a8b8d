/*
 * Passes the current servlet request's auth headers on to outgoing calls. A request-scoped
 * provider reads the headers, and both an interceptor (RestTemplate) and an initializer
 * (RestClient) add them to each outgoing request. A RestTemplate carrying the interceptor is
 * exposed as copyAuthHeaderRestOperations.
 */
package de.braretix.onx.common.business;

import org.springframework.http.client.ClientHttpRequestInitializer;
import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.http.HttpHeaders;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.RestOperations;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.context.WebApplicationContext;

@Configuration
public class RestOperationConfiguration
{
  /**
   * The scoped proxy lets the singleton beans below hold this provider. Each call resolves to the
   * request bound to the current thread, so calling it outside a web request fails.
   */
  @Bean
  @Scope(value = WebApplicationContext.SCOPE_REQUEST, proxyMode = ScopedProxyMode.TARGET_CLASS)
  public JustAuthHeaderProvider justAuthHeaderProvider(final HttpServletRequest request)
  {
    return new JustAuthHeaderProvider(request);
  }

  @Bean(name = "copyAuthHeaderInterceptor")
  public ClientHttpRequestInterceptor copyAuthHeaderInterceptor(final JustAuthHeaderProvider authHeaderProvider)
  {
    return (apiGatewayRequest, body, execution) -> {
      final HttpHeaders headers = apiGatewayRequest.getHeaders();
      // addAll appends, so a header already on the outgoing request keeps its value and gains the
      // copied one as an extra value.
      authHeaderProvider.getJustAuthHeaders().forEach(headers::addAll);
      return execution.execute(apiGatewayRequest, body);
    };
  }

  /**
   * The same copying for RestClient builders: each request gets the current request's auth headers.
   */
  @Bean(name = "copyAuthHeaderInitializer")
  public ClientHttpRequestInitializer copyAuthHeaderInitializer(final JustAuthHeaderProvider authHeaderProvider)
  {
    return request -> authHeaderProvider.getJustAuthHeaders().forEach(request.getHeaders()::addAll);
  }

  @Bean(name = "copyAuthHeaderRestOperations")
  public RestOperations copyAuthHeaderRestOperations(
      @Qualifier("copyAuthHeaderInterceptor") final ClientHttpRequestInterceptor authInterceptor)
  {
    // This is created with new rather than the builder, so it gets none of the timeouts from
    // RestClientConfiguration.
    RestTemplate restTemplate = new RestTemplate();
    restTemplate.getInterceptors()
                .add(authInterceptor);
    return restTemplate;
  }
}
