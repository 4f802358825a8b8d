/*
 * Lists the entity settings that can be inherited, with ALL as a separate marker and EVERYTHING
 * holding each concrete setting.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableSet;

import java.util.EnumSet;

public enum EntityInheritValue {

  ALL,
  VISIBILITY_SETTING,
  JOIN_SETTING,
  JOIN_REQUEST_SETTING,
  INVITE_SETTING,
  NEWSLETTER_SETTING,
  /**
   * Copy all the existing (all) child-entity properties.
   */
  CHILD_ENTITY_SETTINGS;

  /**
   * Built as the complement of ALL, so any new constant joins EVERYTHING automatically, in
   * declaration order.
   */
  public static final ImmutableSet<EntityInheritValue> EVERYTHING = ImmutableSet
    .copyOf(EnumSet
      .complementOf(EnumSet.of(ALL)));

}
