package com.ellebex.toro.cache.ehcache;

import com.ellebex.toro.cache.CacheClient;

/**
 * Cache client backed by Ehcache, addressing its caches by {@link EhCacheName}.
 */
public interface EhcacheClient extends CacheClient<EhCacheName>
{
  /**
   * Every Ehcache cache is registered on its own, so it can always be cleared as a whole.
   */
  @Override
  default boolean isDeleteAllByCacheNameAllowed()
  {
    return true;
  }
}
