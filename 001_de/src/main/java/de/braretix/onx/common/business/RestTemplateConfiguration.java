/*
 * Defines the application's default RestTemplate bean, backed by Apache HttpComponents with fixed
 * connect and read timeouts.
 */
package de.braretix.onx.common.business;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

@Configuration
public class RestTemplateConfiguration {

	/**
	 * 10 seconds gives 10000 ms and 10 minutes gives 600000 ms, both far inside int range, so the
	 * casts lose nothing.
	 */
	private static final int CONNECTION_TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(10L);
	private static final int READ_TIMEOUT_MILLIS = (int) TimeUnit.MINUTES.toMillis(10L);

	/**
	 * Creates the application default {@link RestTemplate} with a 10 second connect timeout, a 10 minute read timeout
	 * and without buffering of request bodies.
	 */
	@Bean
	@Nonnull
	public RestTemplate defaultRestTemplate() {
		final HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
		// Request bodies are streamed to the connection instead of being held in memory first.
		requestFactory.setBufferRequestBody(false);
		requestFactory.setReadTimeout(RestTemplateConfiguration.READ_TIMEOUT_MILLIS);
		requestFactory.setConnectTimeout(RestTemplateConfiguration.CONNECTION_TIMEOUT_MILLIS);
		return new RestTemplate(requestFactory);
	}

}
