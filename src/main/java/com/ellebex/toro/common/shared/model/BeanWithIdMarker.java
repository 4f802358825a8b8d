/*
 * An empty marker shared by beans with Long ids and beans with String ids.
 */
package com.ellebex.toro.common.shared.model;

public interface BeanWithIdMarker
{
  // marker
}
