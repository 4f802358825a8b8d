package com.ellebex.toro.cache.ehcache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;

/**
 * Name of a local (optionally RMI replicated) Ehcache, with the settings the cache is created with.
 */
public interface EhCacheName extends CacheName
{
  /**
   * Number of keys above which a bulk invalidation clears the whole cache instead of deleting key by key.
   */
  int DEFAULT_PASS_THROUGH_LIMIT = 1000;

  /**
   * @return the maximum number of elements kept in the local heap
   */
  default int getMaxElements()
  {
    return CacheClient.DEFAULT_MAX_ELEMENTS;
  }

  /**
   * @return the time to live of an element in seconds
   */
  default long getTimeToLiveSeconds()
  {
    return CacheClient.DEFAULT_LIFETIME;
  }

  /**
   * @return the number of keys above which bulk invalidations clear the whole cache
   */
  default int getPassThroughLimit()
  {
    return DEFAULT_PASS_THROUGH_LIMIT;
  }
}
