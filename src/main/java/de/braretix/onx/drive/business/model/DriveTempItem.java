/*
 * An uploaded temporary item identified only by its temp id. It has no parent, always reports
 * TEMP_DOCUMENT as its module type and dispatches visitors to the temp-item overload.
 */
package de.braretix.onx.drive.business.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.drive.shared.model.DriveTempId;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Uploaded Temp Item.
 *
 */
@ParametersAreNonnullByDefault
public class DriveTempItem implements Item<DriveTempId> {

  private final DriveTempId _driveTempId;

  /**
   * Creates a new DriveTempItem.
   *
   * @param driveTempId the drive temp file id
   */
  public DriveTempItem(DriveTempId driveTempId) {
    _driveTempId = driveTempId;
  }

  @Override
  public DriveTempId getId() {
    return _driveTempId;
  }

  @Nullable
  @Override
  public ItemId getParentId() {
    return null;
  }

  @Override
  public ComponentType getModuleType() {
    return StaticComponentType.TEMP_DOCUMENT;
  }

  @Override
  public <T> T accept(ItemVisitor<T> v) {
    return v.visit(this);
  }

  @Override
  public String toString() {
    // The parent and module type come from the getters rather than from fields, so the output
    // always shows null and TEMP_DOCUMENT.
    return MoreObjects.toStringHelper(this)
        .add("driveTempId", _driveTempId)
        .add("parentId", getParentId())
        .add("moduleType", getModuleType())
        .toString();
  }

}
