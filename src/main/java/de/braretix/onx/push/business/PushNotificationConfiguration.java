/*
 * Builds the RestTemplate bean that the Juno clients use, backed by Apache HttpClient 5 with a
 * pooling connection manager. A single millisecond value serves as both the connect timeout and
 * the read timeout. The pool allows only one connection per route.
 */
package de.braretix.onx.push.business;

import javax.annotation.Nonnull;

import org.apache.hc.client5.http.classic.HttpClient;
import org.apache.hc.client5.http.config.ConnectionConfig;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.io.HttpClientConnectionManager;
import org.apache.hc.core5.http.impl.DefaultConnectionReuseStrategy;
import org.apache.hc.core5.util.TimeValue;
import org.apache.hc.core5.util.Timeout;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

@Configuration
public class PushNotificationConfiguration {

	/**
	 * When the property is unset, 60000 ms is used, giving one minute each for connecting and for
	 * reading.
	 */
	@Bean
	@Nonnull
	public RestTemplate junoRestTemplate(
			@Value("${juco.notification.connectionTimeoutMillis:60000}") final int connectionTimeoutMillis) {
		return new RestTemplate(clientHttpRequestFactory(connectionTimeoutMillis));
	}

	@Nonnull
	private ClientHttpRequestFactory clientHttpRequestFactory(final int connectionTimeoutMillis) {
		// The same timeout value reaches the connection manager as the connect timeout, while here
		// it becomes the read timeout.
		final HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory(
				httpClient(connectionTimeoutMillis));
		// Request bodies are streamed instead of held in memory first (the default since Spring 6.1).
		factory.setReadTimeout(connectionTimeoutMillis);
		return factory;
	}

	@Nonnull
	private HttpClient httpClient(final int connectionTimeoutMillis) {
		final HttpClientBuilder builder = HttpClientBuilder.create();
		// useSystemProperties applies standard JVM networking properties such as proxy settings.
		// The explicit connection manager supplies the pool limits and the connect timeout.
		return builder.useSystemProperties()
				.setConnectionReuseStrategy(DefaultConnectionReuseStrategy.INSTANCE)
				.setConnectionManager(httpClientConnectionManager(connectionTimeoutMillis))
				.build();
	}

	@Nonnull
	private HttpClientConnectionManager httpClientConnectionManager(final int connectionTimeoutMillis) {
		final PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
		// With one connection per route, concurrent requests to the same host must wait to lease
		// that pooled connection rather than opening new ones. Each distinct host gets its own
		// single connection.
		connectionManager.setDefaultMaxPerRoute(1);
		// A pooled connection idle for more than 1000 ms is validated before it is reused.
		// The connect timeout is set here, with HttpClient 5 it is part of the connection config.
		connectionManager.setDefaultConnectionConfig(ConnectionConfig.custom()
				.setConnectTimeout(Timeout.ofMilliseconds(connectionTimeoutMillis))
				.setValidateAfterInactivity(TimeValue.ofMilliseconds(1000))
				.build());
		return connectionManager;
	}

}
