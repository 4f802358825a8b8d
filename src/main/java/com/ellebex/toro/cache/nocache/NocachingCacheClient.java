package com.ellebex.toro.cache.nocache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;

/**
 * A CacheClient which doesn't cache anything
 */
public interface NocachingCacheClient extends CacheClient<CacheName> {
}
