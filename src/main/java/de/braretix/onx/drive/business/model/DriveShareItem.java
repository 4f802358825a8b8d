/*
 * An item that carries only a share id. It reports no parent and no module type (both null), and
 * accept dispatches to the visitor's overload for share items.
 */
package de.braretix.onx.drive.business.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.drive.shared.model.DriveShareId;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Business Model Drive share Item.
 *
 */
@ParametersAreNonnullByDefault
public class DriveShareItem implements Item<DriveShareId> {

  private final DriveShareId _id;

  /**
   * Creates a new DriveShareItem.
   *
   * @param id the shareId
   */
  public DriveShareItem(DriveShareId id) {
    _id = id;
  }

  @Override
  public DriveShareId getId() {
    return _id;
  }

  @Nullable
  @Override
  public ItemId getParentId() {
    // Callers must handle a null parent, unlike DriveDocumentItem, which always has one.
    return null;
  }

  @Nullable
  @Override
  public ComponentType getModuleType() {
    // A null module type means share items have no component type to route by.
    return null;
  }

  @Override
  public <T> T accept(ItemVisitor<T> v) {
    return v.visit(this);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("id", _id)
        .toString();
  }

}
