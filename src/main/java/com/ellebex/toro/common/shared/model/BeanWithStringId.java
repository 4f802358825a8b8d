/*
 * An id-marked bean whose getId returns a String instead of the Long used by BeanWithId.
 */
package com.ellebex.toro.common.shared.model;

public interface BeanWithStringId extends BeanWithIdMarker
{
  public String getId();
}
