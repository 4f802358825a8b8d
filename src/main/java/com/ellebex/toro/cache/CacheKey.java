/*
 * Pairs a cache name with a string key, so entries are compared and hashed on both parts and
 * printed as name#key. Object and number arguments are turned into that single string, and
 * TO_KEY_STRING reads the string back out.
 */
package com.ellebex.toro.cache;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;

import javax.annotation.Nonnull;

/**
 * Composed key for a specific cache entry.
 */
public final class CacheKey
{
  public static final Function<CacheKey, String> TO_KEY_STRING = new Function<CacheKey, String>()
  {
    @Override
    public String apply( CacheKey input )
    {
      // A null key maps to null instead of throwing.
      return input != null ? input.getKey() : null;
    }
  };

  private final CacheName _name;
  private final String _key;

  public CacheKey( @Nonnull CacheName name, @Nonnull String key )
  {
    _name = name;
    _key = key;
  }

  public CacheKey( @Nonnull CacheName name, @Nonnull Object... objects )
  {
    // Elements are joined with commas and no spaces, so (name, 7, "a") gives the key "7,a". A null
    // element makes Joiner throw NullPointerException.
    this( name, Joiner.on( ',' ).join( objects ) );
  }

  public CacheKey( @Nonnull CacheName name, @Nonnull Number number )
  {
    this( name, number.toString() );
  }

  @Nonnull
  public CacheName getCacheName()
  {
    return _name;
  }

  @Nonnull
  public String getKey()
  {
    return _key;
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode( _name, _key );
  }

  @Override
  public boolean equals( Object obj )
  {
    return this == obj
        || obj != null
        && obj instanceof CacheKey
        && Objects.equal( _name, ( (CacheKey) obj )._name )
        && Objects.equal( _key, ( (CacheKey) obj )._key );
  }

  @Override
  public String toString()
  {
    return _name.getCacheName() + "#" + _key;
  }
}
