/*
 * Carries the settings of a content-buttons module, which is a single flag for whether subpages
 * are shown; toString prints that flag through Guava's helper.
 */
package de.braretix.onx.contentbuttons.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.ModuleData;

public class ContentButtonsModuleData implements ModuleData {

  /**
   * Bump this on incompatible changes.
   */
  private static final long serialVersionUID = 1L;

  private boolean _showSubpages;

  /**
   * Leaves the flag at its default of false.
   */
  @Deprecated
  public ContentButtonsModuleData() {

  }

  public ContentButtonsModuleData(boolean showSubpages) {
    _showSubpages = showSubpages;
  }

  @Override
  public boolean hasData() {
    // Reports data as present even when showSubpages is false, so no instance counts as empty.
    return true;
  }

  public boolean showSubpages() {
    return _showSubpages;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("showSubpages", _showSubpages).
        toString();
  }
}
