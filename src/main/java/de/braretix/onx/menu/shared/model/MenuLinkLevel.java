/*
 * Immutable pair of a numeric menu level and an ExpandStatus, both set once in the constructor and
 * exposed through getters and a Guava-built toString.
 */
package de.braretix.onx.menu.shared.model;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;

/**
 * 
 * Holds information about a menu entry level, including status about its expansion.
 * 
 */
public class MenuLinkLevel {
  private final ExpandStatus _expandStatus;
  private final int _level;


  /**
   * The level is stored without a range check, and expandStatus is only annotated as non-null,
   * with no runtime check here.
   */
  public MenuLinkLevel(final int level, @Nonnull final ExpandStatus expandStatus) {
    _level = level;
    _expandStatus = expandStatus;
  }


  public int getLevel() {
    return _level;
  }


  @Nonnull
  public ExpandStatus getExpandStatus() {
    return _expandStatus;
  }


  @Override
  public String toString() {
    return MoreObjects.toStringHelper(MenuLinkLevel.class)
        .add("level", _level)
        .add("expandStatus", _expandStatus)
        .toString();
  }

}
