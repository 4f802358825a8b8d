package com.ellebex.toro.cache.ehcache;

import java.net.UnknownHostException;

import javax.annotation.Nonnull;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

/**
 * Provides the {@link EhcacheClient}: the Ehcache backed client, wrapped so that invalidations
 * inside a transaction take effect after the commit.
 */
@Configuration
public class EhcacheConfiguration {

	/**
	 * The Ehcache backed client. Only a delegate of {@link #ehcacheClient}, so it is no candidate
	 * for injection; as a bean it is shut down with the context.
	 */
	@Bean(autowireCandidate = false)
	@Nonnull
	public EhcacheClientImpl ehcacheClientImpl(final EhcacheClientConfiguration configuration) throws UnknownHostException {
		return new EhcacheClientImpl(configuration);
	}

	@Bean
	@Primary
	@Nonnull
	public EhcacheClient ehcacheClient(final EhcacheClientConfiguration configuration) throws UnknownHostException {
		return new TransactionalEhcacheClient(ehcacheClientImpl(configuration));
	}
}
