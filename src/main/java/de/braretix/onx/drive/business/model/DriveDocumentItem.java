package de.braretix.onx.drive.business.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableTable;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * Business Model Drive File Item.
 *
 */
@ParametersAreNonnullByDefault
public class DriveDocumentItem implements Item<DriveDocumentId> {

  private final DriveDocumentId _id;
  private final DriveDocumentPublicity _publicity;
  private final ItemId _parent;
  private final String _name;
  private final long _fileSize;
  private final String _mimeType;
  private final DateTime _changeDate;

  /**
   * Creates a new DriveDocumentItem.
   *
   * @param id the file Id
   * @param publicity the publicity of the file
   * @param parent the parent of the file
   * @param name the file name
   * @param fileSize the file size
   * @param mimeType the mime type of the file
   * @param changeDate the change date of the file
   */
  public DriveDocumentItem(DriveDocumentId id, DriveDocumentPublicity publicity, ItemId parent,
      String name, long fileSize, String mimeType, DateTime changeDate) {
    // Values are stored as given. Nothing here checks for null, even though the getters are
    // declared @Nonnull.
    _id = id;
    _publicity = publicity;
    _parent = parent;
    _name = name;
    _fileSize = fileSize;
    _mimeType = mimeType;
    _changeDate = changeDate;
  }

  @Override
  public DriveDocumentId getId() {
    return _id;
  }

  @Nonnull
  public DriveDocumentPublicity getPublicity() {
    return _publicity;
  }

  @Nonnull
  @Override
  public ItemId getParentId() {
    return _parent;
  }

  @Nonnull
  @Override
  public ComponentType getModuleType() {
    // The module type is always DOCUMENT, whatever the mime type or publicity.
    return StaticComponentType.DOCUMENT;
  }

  @Override
  public <T> T accept(ItemVisitor<T> v) {
    // Visitor dispatch. The overload chosen is the one for DriveDocumentItem.
    return v.visit(this);
  }

  @Nonnull
  public String getName() {
    return _name;
  }

  public long getFileSize() {
    return _fileSize;
  }

  @Nonnull
  public String getMimeType() {
    return _mimeType;
  }

  @Nonnull
  public DateTime getChangeDate() {
    return _changeDate;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("id", _id)
        .add("parent", _parent)
        .add("name", _name)
        .add("fileSize", _fileSize)
        .add("mimeType", _mimeType)
        .add("changeDate", _changeDate)
        .toString();
  }

  /**
   * Builds a GuavaTable for easy access to {@link DriveDocumentItem} values by their
   * {@link DriveDocumentPublicity} and id.
   *
   * @param items the created items
   * @return an {@link ImmutableTable} mapping file publicity and file id to the respective drive
   *         document item
   */
  @Nonnull
  public static ImmutableTable<DriveDocumentPublicity, DriveDocumentId, DriveDocumentItem>
      indexDriveDocumentItems(Iterable<DriveDocumentItem> items) {
    // One id may appear under both publicities. Two items with the same publicity and id make
    // build() throw IllegalArgumentException.
    ImmutableTable.Builder<DriveDocumentPublicity, DriveDocumentId, DriveDocumentItem> itemsBuilder
        = ImmutableTable.builder();

    for (DriveDocumentItem item : items) {
      itemsBuilder.put(item.getPublicity(), item.getId(), item);
    }
    // An empty input yields an empty table.
    return itemsBuilder.build();
  }

}
