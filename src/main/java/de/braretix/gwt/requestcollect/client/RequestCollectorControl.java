package de.braretix.gwt.requestcollect.client;

import javax.annotation.Nonnull;

/**
 * Controls the request collector: scheduling, bundler registration and cache invalidation.
 */
public interface RequestCollectorControl {

	/**
	 * Schedules the next collector cycle unless one is already scheduled.
	 */
	void scheduleTimer();

	@Nonnull
	<T extends IRequestBundler> T registerParasiteBundler(@Nonnull T newParasiteBundler);

	@Nonnull
	<T extends IRequestBundler> T registerBundler(@Nonnull T newBundler);

	boolean unregisterBundler(@Nonnull IRequestBundler bundler);

	void invalidateKeys(@Nonnull Class<?> asyncRemoteServiceClass, @Nonnull String cacheName, @Nonnull Iterable<?> keys);

	void invalidateKey(@Nonnull Class<?> asyncRemoteServiceClass, @Nonnull String cacheName, @Nonnull Object key);

	void invalidateKey(@Nonnull Class<?> asyncRemoteServiceClass, @Nonnull String cacheName, @Nonnull Object... keys);

	void invalidateCache(@Nonnull Class<?> asyncRemoteServiceClass, @Nonnull String cacheName);
}
