/*
 * Checks whether cache invalidations travel between the configured hosts, using one shared cache
 * whose values are load timestamps. A background thread keeps invalidating this host's own key,
 * waits, and then calls isAlive. isAlive reads the keys of every peer plus the local key, and the
 * loader fills a missing key with the current time. A key's value therefore shows when it was last
 * reloaded. The check fails when any timestamp is in the future or more than 30 seconds old.
 * _isCurrentlyAlive carries the previous result between checks so that errors are logged only when
 * the check starts failing.
 */
package com.ellebex.toro.cache.ehcache.impl;

import com.ellebex.toro.cache.ehcache.EhCacheHeartbeatService;
import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.ellebex.toro.cache.ehcache.EhcacheClientConfiguration;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.cache.AbstractSingleLoadingCacheAccessor;
import de.braretix.toolbox.concurrent.RepeatingThread;

import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import org.apache.curator.shaded.com.google.common.base.Strings;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Watchdog for the distributed EHCache. This service periodically invalidates the local host's key
 * and then checks whether the keys of all peers were reloaded recently.
 * <p>
 * Every invalidation unsets the {@link EhCacheHeartbeatCache#HEART_BEAT} value for the given key, so the next read
 * stores a fresh timestamp.
 */
@Service
public class EhCacheHeartbeatServiceImpl implements EhCacheHeartbeatService {
    private static final Logger LOG = LoggerFactory.getLogger(EhCacheHeartbeatServiceImpl.class);

    public enum EhCacheHeartbeatCache implements EhCacheName {
        HEART_BEAT;

        @Override
        public String getCacheName() {
            return name();
        }

        @Override
        public long getTimeToLiveSeconds() {
            // 3653 days, so heartbeat entries are renewed by invalidation and reload rather than
            // by running out.
            return TimeUnit.DAYS.toSeconds(3653L);
        }

        @Override
        public int getPassThroughLimit() {
            return Integer.MAX_VALUE;
        }
    }

    private final EhcacheClientConfiguration _configuration;
    private final EhcacheClient _client;
    private final AbstractSingleLoadingCacheAccessor<?, String, DateTime> _heartbeatCache;
    private volatile RepeatingThread _thread;
    private volatile boolean _isCurrentlyAlive = true;

    @Autowired
    public EhCacheHeartbeatServiceImpl(EhcacheClient client, EhcacheClientConfiguration configuration) {
        _client = client;
        _configuration = configuration;
        // The loader ignores its argument and returns the current time, which becomes the stored
        // timestamp for a reloaded key.
        _heartbeatCache = AbstractSingleLoadingCacheAccessor.create(
                _client,
                EhCacheHeartbeatCache.HEART_BEAT,
                i -> new DateTime(),
                Function.identity()
        );
    }

    @PostConstruct
    public void init() {
        _thread = new RepeatingThread(getClass().getSimpleName(), this::run);
    }

    @PreDestroy
    public void destroy() {
        // The volatile field is read once into a local, so the null check and cancel() act on the
        // same instance.
        final RepeatingThread cache = _thread;
        if (cache != null) {
            cache.cancel();
        }
    }

    private void run() {
        try {
            // Invalidating the local key makes the next read store a new timestamp. The two
            // five-second pauses space the invalidation and the check roughly ten seconds apart
            // per cycle.
            _heartbeatCache.invalidateKey(getLocalCacheKey());
            Thread.sleep(TimeUnit.SECONDS.toMillis(5));
            isAlive();
            Thread.sleep(TimeUnit.SECONDS.toMillis(5));
        } catch (InterruptedException e) {
        }
    }

    @Override
    public boolean isAlive() {
        final ImmutableSet<String> peers = ImmutableSet.<String>builder()
                .addAll(_configuration.getPeers())
                .add(getLocalCacheKey())
                .build();
        ImmutableMap<String, DateTime> lastCacheMisses = _heartbeatCache.getMap(peers);

        final DateTime now = new DateTime();
        // Errors are logged only if the previous check passed, so a lasting failure is logged on
        // its first failing check rather than on every cycle.
        boolean logErrors = _isCurrentlyAlive;
        boolean alive = true;
        for (String peer : peers) {
            // Throws if the loaded map lacks any requested key.
            final DateTime lastCacheMiss = Preconditions.checkNotNull(lastCacheMisses.get(peer));
            if (lastCacheMiss.isAfter(now)) {
                if (logErrors) {
                    LOG.error("host {}: the last cache miss ({}) is the future (now {}), this should not happen", peer, lastCacheMiss, now);
                }
                alive = false;
            } else if (new Duration(lastCacheMiss, now).isLongerThan(Duration.standardSeconds(30))) {
                if (logErrors) {
                    LOG.error("host {}: the last cache miss ({}) is too old (now {})", peer, lastCacheMiss, now);
                }
                alive = false;
            }
        }

        // logErrors being false means the previous check failed, so this branch marks the return
        // to a healthy state.
        if (alive && !logErrors) {
            LOG.info("recovered from error state");
        }
        _isCurrentlyAlive = alive;
        return alive;
    }

    private String getLocalCacheKey() {
        final Integer port = _configuration.getPort();
        final String host = Strings.nullToEmpty(_configuration.getHost());
        // Example: host node1 with port 11211 gives node1:11211. With no port the key is just the
        // host, and a null host becomes the empty string.
        return port != null ? host + ":" + port : host;
    }


}
