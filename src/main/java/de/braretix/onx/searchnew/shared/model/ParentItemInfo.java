/*
 * Serializable pair of a parent item's ItemId and its name. Values arrive through the two-argument
 * constructor and are only read afterwards.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.ItemId;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ParentItemInfo implements Serializable {
  private static final long serialVersionUID = 1L;
  
  private ItemId _itemId;
  private String _itemName;
  
  /**
   * Leaves both fields null, and no setter exists to fill them afterwards.
   */
  @Deprecated
  public ParentItemInfo() {}
  
  public ParentItemInfo(
      ItemId itemId,
      String itemName) {
    _itemId = itemId;
    _itemName = itemName;
  }
  
  @Nonnull
  public ItemId getItemId() {
    return _itemId;
  }
  
  @Nonnull
  public String getItemName() {
    return _itemName;
  }
  
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("itemId", _itemId)
        .add("itemName", _itemName)
        .toString();
  }
}
