package com.ellebex.toro.common.shared.model;

/**
 * A named bean whose name can also be set, and whose cloneX copy is typed as this interface.
 */
public interface BeanWithEditableName extends BeanWithName
{
  void setName(String name);

  BeanWithEditableName cloneX();
}
