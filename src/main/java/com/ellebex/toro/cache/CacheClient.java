package com.ellebex.toro.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Interface to the cache sub system.
 */
public interface CacheClient<C extends CacheName>
{
  /**
   * short lifetime for distributed cache (5m).
   */
  long SHORT_LIFETIME = TimeUnit.MINUTES.toSeconds( 5 );

  /**
   * long lifetime for distributed cache (1 day).
   */
  long LONG_LIFETIME = TimeUnit.DAYS.toSeconds( 1 );

  /**
   * maximum lifetime (Integer.MAX_VALUE seconds)
   */
  long TIL_END_OF_UNIX_TIME = Integer.MAX_VALUE;

  /**
   * default lifetime for distributed cache (6 hours). Must be used for every element if no other was determined
   * explicitly.
   */
  long DEFAULT_LIFETIME = TimeUnit.HOURS.toSeconds( 6 );

  /**
   * maximum number of elements for local cache.
   */
  int DEFAULT_MAX_ELEMENTS = 200;

  /**
   * Dummy value to cache for NULL entries
   */
  Serializable NULL = NullValue.INSTANCE;

  /**
   * Single-constant enum used as the NULL marker. Enum constants stay one instance through Java
   * serialization, so a value read back from the cache can still be compared with NULL. This lets
   * callers tell a cached "no value" apart from a missing entry, which get reports as Java null.
   * Lifetimes above are in seconds: DEFAULT_LIFETIME is 6 * 3600 = 21,600. TIL_END_OF_UNIX_TIME is
   * 2,147,483,647 seconds, the int maximum.
   */
  enum NullValue
  {
    /**
     * NULL always refers to this constant, and enum equality is identity, so both == and equals
     * detect it.
     */
    INSTANCE
  }

  /**
   * get a cache entry
   * @param cacheName cache name to use
   * @param key where to get from
   * @return the cache entry, {@code null} if no entry found.
   * @throws ClassCastException If object in cache cannot be casted to requested return type
   */
  <T> T get( @Nonnull C cacheName, String key ) throws ClassCastException;

  /**
   * get multiple cache entries
   * @param cacheName cache name to use
   * @param keys where to get from
   * @return the cache entries, key with {@code null} if none was found.
   * @throws ClassCastException If element in cache cannot be casted to requested return type
   */
  @Nonnull
  <T> Map<String, T> getBulk( @Nonnull C cacheName, Collection<String> keys ) throws ClassCastException;

  /**
   * add a cache entry if it does not yet exist
   *
   * @param cacheName cache name to use
   * @param key      the key
   * @param value    the value (has to be serializable)
   * @return true if stored successfully
   */
  @Nonnull
  Future<Boolean> add( @Nonnull C cacheName, String key, Object value );

  /**
   * delete a cache entry
   *
   * @param cacheName cache name to use
   * @param key to delete
   * @return true if successful
   */
  @Nonnull
  Future<Boolean> delete( @Nonnull C cacheName, String key );

  /**
   * deletes several keys from a cache in one request
   *
   * @param cacheName cache name to use
   * @param keys an iterable of keys to delete from the cache in a single request.
   * @return true if the operation was successfully executed, false otherwise
   * @see #delete(CacheName, String)
   */
  @Nonnull
  Future<Boolean> deleteKeys( @Nonnull C cacheName, Iterable<String> keys );


  /**
   * Deletes all cache entries assigned to the given cache name.
   * Needs to call {@link #isDeleteAllByCacheNameAllowed}
   * @param cacheName cache name to use
   */
  void deleteAll( @Nonnull C cacheName );

  /**
   * Flush all implementation entries.
   * Should only be used in testing. Use the {@link #deleteAll(CacheName)} method instead.
   */
  @Nonnull
  Future<Boolean> flush();

  /**
   * Checks whether the delete by {@link CacheName} is allowed and implemented properly.
   * @return True if the cache client implements deletion all entries assigned to a cache name, False otherwise.
   */
  boolean isDeleteAllByCacheNameAllowed();
}
