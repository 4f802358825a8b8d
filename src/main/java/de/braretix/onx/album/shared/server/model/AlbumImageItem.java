/*
 * Wraps a DBAlbumImage so it can be handled as a container Item keyed by AlbumImageId. The id and
 * parent come straight from the wrapped image, the parent being the owning album's id, and every
 * instance reports the ALBUMS component type. Visitors reach it through accept, and callers
 * holding raw rows convert them with of or FROM_DBIMAGE.
 */
package de.braretix.onx.album.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.model.DBAlbumImage;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AlbumImageItem implements Item<AlbumImageId> {

  /**
   * Delegates to of, so a null row maps to a null item instead of a wrapper around null; it suits
   * Guava transform helpers.
   */
  public static final Function<DBAlbumImage, AlbumImageItem> FROM_DBIMAGE =
      new Function<DBAlbumImage, AlbumImageItem>() {
        @Override
        public AlbumImageItem apply(DBAlbumImage input) { return AlbumImageItem.of(input); }
      };

  private final DBAlbumImage _albumImage;

  public AlbumImageItem(@Nonnull DBAlbumImage albumImage) {
    _albumImage = albumImage;
  }

  @Override
  public AlbumImageId getId() {
    return _albumImage.getId();
  }

  @Override
  public AlbumId getParentId() {
    return _albumImage.getAlbumId();
  }

  @Override
  public ComponentType getModuleType() {
    return StaticComponentType.ALBUMS;
  }

  @Override
  public <T> T accept(ItemVisitor<T> v) {
    return v.visit(this);
  }

  @Nonnull
  public DBAlbumImage getAlbumImage() {
    return _albumImage;
  }

  @CheckForNull
  public static AlbumImageItem of(@Nullable DBAlbumImage image) {
    return image != null ? new AlbumImageItem(image): null;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
            .add("albumImage", _albumImage)
            .toString();
  }
}
