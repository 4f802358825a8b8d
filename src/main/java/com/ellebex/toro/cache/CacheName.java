/*
 * Names a cache by a string. TO_CACHE_NAME reads that string from a CacheName and maps null input
 * to null instead of throwing.
 */
package com.ellebex.toro.cache;

import com.google.common.base.Function;

import javax.annotation.Nonnull;

/**
 * Helper interface to define unique cache names.
 */
public interface CacheName
{

  public static final Function<CacheName, String> TO_CACHE_NAME = new Function<CacheName, String>()
  {
    @Override
    public String apply( CacheName input )
    {
      return input != null ? input.getCacheName() : null;
    }
  };

  @Nonnull
  String getCacheName();
}
