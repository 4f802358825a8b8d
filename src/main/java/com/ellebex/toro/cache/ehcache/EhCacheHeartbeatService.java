package com.ellebex.toro.cache.ehcache;

/**
 * Watchdog of the replicated Ehcache.
 */
public interface EhCacheHeartbeatService
{
  /**
   * @return whether the cache entries of all peers were reloaded recently
   */
  boolean isAlive();
}
