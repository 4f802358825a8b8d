/*
 * Names caches through the EhCacheName contract: each constant supplies its name string and an
 * element limit.
 */
package de.braretix.onx.person.business;

import com.ellebex.toro.cache.ehcache.EhCacheName;

import javax.annotation.Nonnull;

/**
 * Cache name definitions for classes in the de.braretix.onx.person.business package.
 */
public enum FriendServiceCacheName implements EhCacheName {
   FRIEND_RELATION("FriendService.FRIEND_RELATION");

   private final String _prefix;

   FriendServiceCacheName( @Nonnull String prefix ) {
      _prefix = prefix;
   }

   @Override
   public String getCacheName() {
      return _prefix;
   }

   @Override
   public int getMaxElements() {
      // Every constant gets the same limit of 2000, since this ignores _prefix.
      return 2000;
   }
}
