package de.braretix.onx.push.business;

import javax.annotation.Nonnull;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

@Configuration
public class PushNotificationConfiguration {

	@Bean
	@Nonnull
	public RestTemplate junoRestTemplate(
			@Value("${juco.notification.connectionTimeoutMillis:60000}") final int connectionTimeoutMillis) {
		return new RestTemplate(clientHttpRequestFactory(connectionTimeoutMillis));
	}

	@Nonnull
	private ClientHttpRequestFactory clientHttpRequestFactory(final int connectionTimeoutMillis) {
		final HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory(
				httpClient());
		// Request bodies are streamed instead of held in memory first.
		factory.setBufferRequestBody(false);
		factory.setReadTimeout(connectionTimeoutMillis);
		factory.setConnectTimeout(connectionTimeoutMillis);
		return factory;
	}

	@Nonnull
	private HttpClient httpClient() {
		final HttpClientBuilder builder = HttpClientBuilder.create();
		// JVM system properties such as proxy settings apply to these connections.
		final HttpClient httpClient = builder.useSystemProperties()
				.setConnectionReuseStrategy(DefaultConnectionReuseStrategy.INSTANCE)
				.setConnectionManager(httpClientConnectionManager())
				.build();
		return httpClient;
	}

	@Nonnull
	private HttpClientConnectionManager httpClientConnectionManager() {
		final PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
		// The pool allows at most one connection per route, so concurrent requests to the same
		// host wait for that connection.
		connectionManager.setDefaultMaxPerRoute(1);
		// A pooled connection idle for more than 1000 ms is validated before it is reused.
		connectionManager.setValidateAfterInactivity(1000);
		return connectionManager;
	}

}
