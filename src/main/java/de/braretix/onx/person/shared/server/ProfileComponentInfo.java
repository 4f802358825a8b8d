/*
 * Serializable wrapper around a DBProfileComponent. It also offers a shared function that turns an
 * info object into its component type's name.
 */
package de.braretix.onx.person.shared.server;

import com.google.common.base.Function;

import de.braretix.onx.person.shared.model.DBProfileComponent;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;

/**
 * Holds the database data of a profile component.
 *
 */
public class ProfileComponentInfo implements Serializable {

  public static final Function<ProfileComponentInfo, String> TO_NAME_IF_VISIBLE = new NullPermeableFunction<ProfileComponentInfo, String>() {

    @Override
    public String applySafe(final ProfileComponentInfo input) {
      // Returns null for a hidden component and the type's name() for a visible one. The component
      // data must be set, or the isVisible call throws a NullPointerException.
      return !input.getComponentData().isVisible() ? null : input.getComponentData().getComponentType().name();
    }

  };

  private static final long serialVersionUID = 1L;

  private DBProfileComponent _componentData;

  public DBProfileComponent getComponentData() {
    return _componentData;
  }

  public void setComponentData(final DBProfileComponent componentData) {
    _componentData = componentData;
  }

}
