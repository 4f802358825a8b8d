/*
 * Marks a named bean without fixing whether its id is a String or a Long.
 */
package com.ellebex.toro.common.shared.model;

public interface BeanWithNameAndStringOrLongId extends BeanWithIdMarker, BeanWithName
{
  // marker
}
