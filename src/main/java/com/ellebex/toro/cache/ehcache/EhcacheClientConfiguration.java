package com.ellebex.toro.cache.ehcache;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Settings of the Ehcache client: the RMI replication host, port and peers, and the caches to register.
 */
public interface EhcacheClientConfiguration
{
  /**
   * @return the RMI port of this host, {@code null} if replication is off
   */
  @CheckForNull
  Integer getPort();

  /**
   * @return the peers as "host:port"
   */
  @Nonnull
  Set<String> getPeers();

  /**
   * @return all caches to register
   */
  @Nonnull
  Iterable<? extends EhCacheName> getCacheNames();

  /**
   * @return the host name the peers contact this host by, {@code null} if not set
   */
  @CheckForNull
  String getHost();
}
