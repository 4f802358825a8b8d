/*
 * Resolves album ids to AlbumItems. It loads the DBAlbums through AlbumService in one call and
 * wraps the result with AlbumItem.FROM_DBALBUM.
 */
package de.braretix.onx.album.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.album.business.AlbumItemHandler;
import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.album.shared.server.model.AlbumItem;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("albumItemHandler")
public class AlbumItemHandlerImpl implements AlbumItemHandler {

  @Autowired
  private AlbumService _albumService;

  @Override
  public Map<AlbumId, AlbumItem> getByIds(final ImmutableSet<AlbumId> ids) {
    // The returned map is a Guava transformValues view over this map. Its keys are exactly the
    // loaded map's keys, and every read of a value applies FROM_DBALBUM again.
    Map<AlbumId, DBAlbum> dbAlbumsByIds = _albumService.getDBAlbumsByIds(ids);
    return Maps.transformValues(dbAlbumsByIds, AlbumItem.FROM_DBALBUM);
  }
}
