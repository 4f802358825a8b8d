/*
 * Enumerates Ehcache cache names for the entity member service through the EhCacheName interface,
 * and each constant stores its name string when it is constructed.
 */
package de.braretix.onx.container.business;

import com.ellebex.toro.cache.ehcache.EhCacheName;

import javax.annotation.Nonnull;

public enum EntityMemberServiceEhCacheName implements EhCacheName
{
  MEMBER_OF_SAME_ENTITY( "EntityMemberService.memberOfSameEntity" );


  private final String _prefix;

  EntityMemberServiceEhCacheName( @Nonnull final String prefix )
  {
    _prefix = prefix;
  }

/**
  * {@inheritDoc}
  */
  @Override
  public String getCacheName()
  {
    // Returns the stored string unchanged, with nothing appended to it.
    return _prefix;
  }
}
