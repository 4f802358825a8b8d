/*
 * Serializable holder for a start page layout. It maps each ComponentPosition to an ordered list
 * of components, with order kept by the ImmutableListMultimap.
 */
package de.braretix.onx.person.shared.model.startpage;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableListMultimap;

import de.braretix.onx.container.shared.model.ComponentPosition;

import java.io.Serializable;

public class StartpageModel implements Serializable {

  private static final long serialVersionUID = 1L;

  private ImmutableListMultimap<ComponentPosition, StartpageComponent> _components;

  /**
   * Leaves the components null, so getComponents returns null on instances built this way.
   */
  @Deprecated
  public StartpageModel() {
  }

  public StartpageModel(final ImmutableListMultimap<ComponentPosition, StartpageComponent> components) {
    _components = components;
  }

  public ImmutableListMultimap<ComponentPosition, StartpageComponent> getComponents() {
    return _components;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("components", _components).toString();
  }

}
