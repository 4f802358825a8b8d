/*
 * Builds the RestOperations used to call the API gateway, with an interceptor that forwards the
 * caller's credentials. The interceptor bean is request-scoped behind a class proxy, so the single
 * RestTemplate resolves it on each call to the HTTP request being served.
 */
package de.braretix.connect.api.mobileapps.common.service;

import jakarta.servlet.http.HttpServletRequest;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.RestOperations;
import org.springframework.web.client.RestTemplate;

@Configuration("mobileAppsApiGatewayConfiguration")
@ParametersAreNonnullByDefault
public class ApiGatewayConfiguration {

    @Bean(name = "mobileAppsApiGatewayAuthInterceptor")
    @Scope(value = "request", proxyMode = ScopedProxyMode.TARGET_CLASS)
    @Nonnull
    public ClientHttpRequestInterceptor authInterceptor(final HttpServletRequest request) {
        // Before each outgoing call, the Authorization and just-token headers of the incoming
        // request are added to the gateway request.
        return (apiGatewayRequest, body, execution) -> {
            copyHeader(request, apiGatewayRequest, HttpHeaders.AUTHORIZATION);
            copyHeader(request, apiGatewayRequest, "just-token");
            return execution.execute(apiGatewayRequest, body);
        };
    }

    private void copyHeader(final HttpServletRequest fromRequest, final HttpRequest toRequest, final String header) {
        // getHeader yields only the first value of the incoming header.
        toRequest.getHeaders().add(header, fromRequest.getHeader(header));
    }

    @Bean(name = "mobileAppsApiGatewayRestOperations")
    @Nonnull
    public RestOperations apiRestOperations(@Qualifier("mobileAppsApiGatewayAuthInterceptor")
                                            final ClientHttpRequestInterceptor authInterceptor) {
        // Because the interceptor is a request-scoped proxy, calls through this template only work
        // while a web request is active on the thread.
        final RestTemplate restTemplate = new RestTemplate();
        restTemplate.getInterceptors().add(authInterceptor);
        return restTemplate;
    }
}
