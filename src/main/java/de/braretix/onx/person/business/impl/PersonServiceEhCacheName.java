/*
 * Names the person-related caches, each by its own cache-name prefix, and limits every cache to
 * 5000 elements. Only the upcoming-birthdays cache overrides its time-to-live, setting it to 600
 * seconds, while the others keep what the EhCacheName interface supplies.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.cache.ehcache.EhCacheName;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public enum PersonServiceEhCacheName implements EhCacheName {

  PERSON("person.id"),
  PERSON_ROLES("person.roles"),
  PROFILE_COMPONENTS("profile.components"),
  UP_COMMING_BIRTHDAYS("profile.upcomming.birthdays") {
    @Override
    public long getTimeToLiveSeconds() {
      return TimeUnit.MINUTES.toSeconds(10);
    }
  };

  private final String _prefix;

  PersonServiceEhCacheName(@Nonnull String prefix) {
    _prefix = prefix;
  }

  @Override
  public String getCacheName() {
    return _prefix;
  }

  @Override
  public int getMaxElements() {
    return 5000;
  }

}
