/*
 * Combines a name with a String id and adds no members of its own.
 */
package com.ellebex.toro.common.shared.model;

public interface BeanWithNameAndStringId extends BeanWithNameAndStringOrLongId, BeanWithStringId
{
  // marker
}
