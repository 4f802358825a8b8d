/*
 * Builds an Ehcache-backed cache client from an EhcacheClientConfiguration and serves get, put and
 * remove calls against named caches. The constructor turns the configuration into an Ehcache
 * Configuration, obtains a CacheManager through CacheManager.create and registers one cache per
 * configured name. When both peers and a port are configured, it also sets up manual RMI peers
 * that replicate removals only. Each operation resolves its cache from an immutable map built once
 * at construction. A static instance counter decides whether destroy shuts the manager down.
 */
package com.ellebex.toro.cache.ehcache;

import com.ellebex.toro.cache.CacheName;
import com.ellebex.toro.cache.TrueFuture;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.FactoryConfiguration;
import net.sf.ehcache.config.PersistenceConfiguration;
import net.sf.ehcache.distribution.CacheManagerPeerProvider;
import net.sf.ehcache.distribution.RMICacheManagerPeerListenerFactory;
import net.sf.ehcache.distribution.RMICacheManagerPeerProviderFactory;
import net.sf.ehcache.distribution.RMICacheReplicatorFactory;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;

public class EhcacheClientImpl implements EhcacheClient, DisposableBean {

	private static final Logger LOG = LoggerFactory.getLogger(EhcacheClientImpl.class);

	/**
	 * JVM-wide count of constructed clients: incremented by the constructor and decremented by
	 * destroy.
	 */
	private static final AtomicInteger INSTANCE_COUNT = new AtomicInteger(0);

	private final CacheManager _cacheManager;

	/**
	 * Filled once by registerCaches, and never changed afterwards; getCache reads only this map.
	 */
	private final ImmutableMap<EhCacheName, Ehcache> _caches;

	@Autowired
	public EhcacheClientImpl(@Nonnull final EhcacheClientConfiguration configuration) throws UnknownHostException {

		this._cacheManager = CacheManager.create(createConfiguration(configuration));
		// The counter is raised only after CacheManager.create succeeds, so a failed construction
		// leaves it unchanged.
		final int instanceCount = INSTANCE_COUNT.incrementAndGet();
		if (instanceCount > 1) {
			LOG.warn("There are more than one instance of this class registered! This could be a problem in production environments!");
		}
		// Must run after _cacheManager is assigned, because createCache reads the field rather
		// than the parameter.
		_caches = registerCaches(_cacheManager, configuration);
	}

	private ImmutableMap<EhCacheName, Ehcache> registerCaches(final CacheManager cacheManager, final EhcacheClientConfiguration configuration) throws UnknownHostException {
		final ImmutableMap.Builder<EhCacheName, Ehcache> result = ImmutableMap.builder();
		// Empty when there are no peers or no port, and in that case the peer loop below never
		// runs.
		final Set<String> peers = getFilteredPeers(configuration);


		// With an empty peer set, this provider is never dereferenced, because it is used only
		// inside the inner loop.
		final CacheManagerPeerProvider peerProvider = cacheManager.getCacheManagerPeerProvider("RMI");

		final Iterable<? extends EhCacheName> cacheNames = configuration.getCacheNames();
		// A duplicate name fails here, before any cache is created.
		checkUniqueCacheNames(cacheNames);
		for (final EhCacheName cache : cacheNames) {
			result.put(cache, createCache(cache));
			for (final String peer : peers) {
				final String url = peer + "/" + cache.getCacheName();
				LOG.info("registering peer URL \"" + url + "\"");
				peerProvider.registerPeer("//" + url);
			}
		}
		return result.build();
	}

	/**
	 * Check if all the values from the enum-set from <code>cacheNames</code> are unique.
	 *
	 * @param cacheNames enum values
	 */
	private void checkUniqueCacheNames(@Nonnull final Iterable<? extends EhCacheName> cacheNames) {

		try {
			// uniqueIndex throws IllegalArgumentException on a repeated cache name; that exception
			// is rethrown as IllegalStateException.
			Maps.uniqueIndex(cacheNames, CacheName.TO_CACHE_NAME);
		} catch (final IllegalArgumentException e) {
			// should never happen
			throw new IllegalStateException("Cache names are not unique!", e);
		}
	}

	/**
	 * Detects all IP addresses of this host and creates a list of all peers, using the configuration of the assigned port, but without this peer.
	 *
	 * @throws java.net.UnknownHostException Thrown when the local host name can not be resolved
	 */
	@Nonnull
	@VisibleForTesting
	static Set<String> getFilteredPeers(@Nonnull final EhcacheClientConfiguration configuration) throws UnknownHostException {

		// An UnknownHostException here propagates out of the constructor.
		final InetAddress localHost = InetAddress.getLocalHost();

		final String[] localHostNames = {
				localHost.getHostAddress(),
				localHost.getCanonicalHostName(),
				localHost.getHostName(),
				"localhost", // The configuration should not use localhost entries.
				"127.0.0.1", // The configuration should not use loopback address entries.
				configuration.getHost()
		};

		// Works on a copy, so the removals below leave the configuration's peers untouched.
		final Set<String> result = Sets.newHashSet(configuration.getPeers());
		final Integer port = configuration.getPort();
		if (result.isEmpty() || port == null) {
			return ImmutableSet.of();
		}

		for (final String host : localHostNames) {
			if (StringUtils.isNotBlank(host)) {
				result.remove(host + ":" + port);
			}
		}
		return result;
	}

	private static Configuration createConfiguration(final EhcacheClientConfiguration conf) {

		final Integer port = conf.getPort();
		// The manager is named after the port, such as "40001", or "null" when no port is set.
		final Configuration config = new Configuration().name(String.valueOf(port));

		// The casts select the Long overloads, leaving manager-wide byte limits unset so that
		// per-cache entry limits apply.
		config.setMaxBytesLocalOffHeap((Long) null);
		config.setMaxBytesLocalDisk((Long) null);
		config.setMaxBytesLocalHeap((Long) null);

		// This is set before the manager is created, and it turns off Ehcache's update check for
		// the whole JVM.
		System.setProperty("net.sf.ehcache.skipUpdateCheck", "true");

		// Template for every cache made by addCacheIfAbsent: up to 2000 heap entries, no copying,
		// and no persistence. createCache later overrides the entry limit and the TTL.
		final CacheConfiguration defaultCacheConfiguration = new CacheConfiguration("default", 2000).copyOnRead(false).copyOnWrite(false).eternal(false).transactionalMode("OFF").persistence(new PersistenceConfiguration().strategy(PersistenceConfiguration.Strategy.NONE).synchronousWrites(false)).overflowToOffHeap(false);

		// The same condition as in getFilteredPeers, so replication is configured exactly when
		// peer URLs will be registered.
		if (!Iterables.isEmpty(conf.getPeers()) && port != null) {
			final String host = conf.getHost();
			final String hostProperty;
			if (StringUtils.isNotBlank(host)) {
				// A JVM-wide property that sets the host name RMI stubs advertise.
				System.setProperty("java.rmi.server.hostname", host);
				hostProperty  = "hostName=" + host + ",";
			} else {
				hostProperty = "";
			}
			// Only removals are replicated, asynchronously every 100 ms in batches of up to 32.
			// Puts and updates stay local to each node.
			defaultCacheConfiguration.cacheEventListenerFactory(setFactoryConfigValues(new CacheConfiguration.CacheEventListenerFactoryConfiguration(), RMICacheReplicatorFactory.class, "replicateAsynchronously=true,replicatePuts=false,replicatePutsViaCopy=false,replicateUpdates=false,replicateUpdatesViaCopy=false,replicateRemovals=true,asynchronousReplicationIntervalMillis=100,asynchronousReplicationMaximumBatchSize=32"));
			// The result looks like "hostName=cachehost,port=40001", or just "port=40001" when no
			// host is set.
			config.cacheManagerPeerListenerFactory(createFactoryConfig(RMICacheManagerPeerListenerFactory.class, hostProperty + "port=" + port));
			// With manual discovery, peers come only from registerPeer calls in registerCaches.
			config.cacheManagerPeerProviderFactory(createFactoryConfig(RMICacheManagerPeerProviderFactory.class, "peerDiscovery=manual"));
		}
		config.defaultCache(defaultCacheConfiguration);
		return config;
	}

	@Nonnull
	private static FactoryConfiguration<FactoryConfiguration<?>> createFactoryConfig(@Nonnull final Class<?> factory, @Nonnull final String properties) {
		// The raw FactoryConfiguration is returned under the generic type without a check.
		return setFactoryConfigValues(new FactoryConfiguration(), factory, properties);
	}

	private static <T extends FactoryConfiguration<?>> T setFactoryConfigValues(@Nonnull final T result, @Nonnull final Class<?> factory, @Nonnull final String properties) {
		result.setClass(factory.getCanonicalName());
		result.setProperties(properties);
		return result;
	}

	@Override
	public <T> T get(final EhCacheName cacheName, final String key) throws ClassCastException {
		// A miss yields null. A wrong type surfaces as ClassCastException where the caller assigns
		// the result.
		final Element element = getCache(cacheName).get(key);
		return elementToValue(element);
	}

	@CheckForNull
	private static <T> T elementToValue(final @Nullable Element element) {
		if (element == null) {
			return null;
		}
		@SuppressWarnings("unchecked") final T cast = (T) element.getObjectValue();
		return cast;
	}

	@Nonnull
	private Ehcache createCache(@Nonnull final EhCacheName cacheName) {
		final String name = cacheName.getCacheName();
		// The new cache copies the default template, including the replication listener. Its entry
		// limit and TTL are then changed on the live configuration.
		_cacheManager.addCacheIfAbsent(name);
		final Ehcache newCache = _cacheManager.getEhcache(name);
		newCache.getCacheConfiguration()
				.maxEntriesLocalHeap(cacheName.getMaxElements())
				.timeToLiveSeconds(cacheName.getTimeToLiveSeconds());

		return newCache;
	}


	@SuppressWarnings("unchecked")
	@Override
	public <T> Map<String, T> getBulk(final EhCacheName cacheName, final Collection<String> keys) throws ClassCastException {
		// getAll can return null Elements for absent keys; those entries are dropped, so missing
		// keys are simply absent from the result.
		final Map<Object, Element> result = getCache(cacheName).getAll(keys);
		final ImmutableMap.Builder<String, T> resultBuilder = ImmutableMap.builder();
		for (final Map.Entry<Object, Element> entry : result.entrySet()) {
			final T value = elementToValue(entry.getValue());
			if (value != null) {
				// The keys are the Strings that were passed in, so this cast holds.
				@SuppressWarnings("SuspiciousMethodCalls") final String key = (String) entry.getKey();
				resultBuilder.put(key, value);
			}
		}
		return resultBuilder.build();
	}

	private Ehcache getCache(final EhCacheName cacheName) {
		// Names that were not in the configuration at construction time end in an exception rather
		// than null.
		final Ehcache cache = _caches.get(cacheName);
		if (cache == null) {
			throw new IllegalStateException("You propably forget to register the cache " + cacheName.getCacheName() + " of type " + cacheName.getClass() + " in your EhcacheClientConfiguration?");
		}
		return cache;
	}

	@Override
	public Future<Boolean> add(final EhCacheName cacheName, final String key, final Object o) {
		// The put completes before the already-true future is returned. Under the replication
		// settings above, it is not sent to peers.
		getCache(cacheName).put(new Element(key, o));
		return TrueFuture.INSTANCE;
	}

	@Override
	public Future<Boolean> delete(final EhCacheName cacheName, final String key) {
		getCache(cacheName).remove(key);
		return TrueFuture.INSTANCE;
	}

	@Override
	public Future<Boolean> deleteKeys(final EhCacheName cacheName, final Iterable<String> keys) {
		// The keys are copied into a set, so duplicate keys collapse into one removal.
		getCache(cacheName).removeAll(ImmutableSet.copyOf(keys));
		return TrueFuture.INSTANCE;
	}

	@Override
	public Future<Boolean> flush() {
		// Clears every cache held by the manager, including ones this client did not register.
		_cacheManager.clearAll();
		return TrueFuture.INSTANCE;
	}

	@Override
	public void destroy() {
		LOG.info("shutting down EhcacheClientImpl");
		// Only the last remaining instance shuts the manager down, so earlier destroy calls leave
		// it usable by other instances.
		if (INSTANCE_COUNT.decrementAndGet() <= 0) {
			_cacheManager.shutdown();
		}
	}

	@Override public void deleteAll(final EhCacheName cacheName) {
		// Empties only this one cache, and unlike flush it returns no future.
		getCache(cacheName).removeAll();
	}
}
