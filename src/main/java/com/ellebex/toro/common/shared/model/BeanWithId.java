package com.ellebex.toro.common.shared.model;

import java.io.Serializable;

/**
 * A serializable bean with a Long id.
 */
public interface BeanWithId extends Serializable, BeanWithIdMarker
{
  /**
   * Boxed Long id; BeanWithStringId is the String-id counterpart.
   */
  public Long getId();
}
