package de.braretix.onx.migration.business.impl;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.business.TenantService;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * Default Spring configuration used for imports.
 */
@Configuration
public class ImportConfiguration
{
	/**
	 * Gets a restTemplate to communicate with external systems
	 */
	@Nonnull
	@Bean
	public RestTemplate importRestTemplate(
			@Value("${just-import.connection.readtimeoutms:3600000}") final int readTimeout,
			@Value("${just-import.connection.connecttimeoutms:10000}") final int connectTimeout)
	{
		// The read timeout defaults to 3600000 ms (one hour) and the connect timeout to 10000 ms
		// (ten seconds); both can be overridden through the just-import.connection properties.
		return new RestTemplate(clientHttpRequestFactory(readTimeout, connectTimeout));
	}

	/**
	 * Returns the client httpRequest factory for Rest template encapsulation
	 */
	@Nonnull
	private ClientHttpRequestFactory clientHttpRequestFactory(final int readTimeout, final int connectTimeout)
	{
		// The connect timeout belongs to the client's connection config since HttpClient 5.
		final HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory(
			org.apache.hc.client5.http.impl.classic.HttpClients.custom()
				.setConnectionManager(org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder.create()
					.setDefaultConnectionConfig(org.apache.hc.client5.http.config.ConnectionConfig.custom()
						.setConnectTimeout(org.apache.hc.core5.util.Timeout.ofMilliseconds(connectTimeout))
						.build())
					.build())
				.build());
		requestFactory.setReadTimeout(readTimeout);
		return requestFactory;
	}

	/**
	 * The default supplier that returns the tenant id which can be replaced if required.
	 */
	@Profile(value = "!integration-test")
	@Bean(name = "importTenantIdSupplier")
	public Supplier<TenantId> importTenantIdSupplier(final TenantService tenantService)
	{
		// Memoized, so the tenant is looked up on the first get() and that result is reused
		// afterwards. The two profile conditions exclude each other, so exactly one
		// importTenantIdSupplier bean exists.
		return Suppliers.memoize(() -> tenantService.getOnlyTenant().orElseThrow(() -> new IllegalArgumentException(
				"Default import config only works with exactly one tenant. Please onfigure a importTenantIdSupplier in appContext when working with more than one tenant.")));
	}

	/**
	 * The default supplier that returns the tenant id which can be replaced if required.
	 */
	@Profile(value = "integration-test")
	@Nonnull
	@Bean(name = "importTenantIdSupplier")
	public Supplier<TenantId> testImportTenantIdSupplier(final TenantService tenantService)
	{
		// Not memoized: every get() queries the tenant service again, so a change of tenants
		// between calls is seen. It throws if there is not exactly one tenant.
		return () -> tenantService.getOnlyTenant().orElseThrow(() -> new IllegalArgumentException(
				"Default import config only works with exactly one tenant. Please onfigure a importTenantIdSupplier in appContext when working with more than one tenant."));
	}
}
