/*
 * Gives read-only access to a name; BeanWithEditableName adds the setter.
 */
package com.ellebex.toro.common.shared.model;

public interface BeanWithName
{
  public String getName();
}
