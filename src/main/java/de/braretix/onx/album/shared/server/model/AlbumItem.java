/*
 * Adapts a DBAlbum to the container Item contract, taking id and parent from the wrapped album and
 * always reporting the ALBUMS component type. Unlike album images, the parent is a generic
 * GlobalId. Instances come from the public constructor, the FROM_DBALBUM function, or the
 * protected null-tolerant of.
 */
package de.braretix.onx.album.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AlbumItem implements Item<AlbumId> {

  /**
   * Goes through of, so null albums become null items rather than failing.
   */
  public static final Function<DBAlbum, AlbumItem> FROM_DBALBUM =
    new Function<DBAlbum, AlbumItem>() {
      @Override
      public AlbumItem apply(DBAlbum input) { return AlbumItem.of(input); }
    };

  private final DBAlbum _album;

  public AlbumItem(@Nonnull DBAlbum album) {
    _album = album;
  }

  @CheckForNull
  protected static AlbumItem of(@Nullable DBAlbum album) {
    return album != null ? new AlbumItem(album) : null;
  }

  @Nonnull
  public DBAlbum getAlbum() {
    return _album;
  }

  @Override
  public AlbumId getId() {
    return _album.getId();
  }

  @Override
  public GlobalId getParentId() {
    return _album.getParentId();
  }

  @Override
  public ComponentType getModuleType() {
    return StaticComponentType.ALBUMS;
  }

  @Override
  public <T> T accept(ItemVisitor<T> v) {
    // Double dispatch: the visitor overload taking AlbumItem is chosen here at compile time, and
    // the result type T is whatever that visitor produces.
    return v.visit(this);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
            .add("album", _album)
            .toString();
  }
}
