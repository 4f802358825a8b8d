/*
 * Resolves album image ids to AlbumImageItems. It loads the DB images through AlbumService in one
 * call and converts each one with AlbumImageItem.FROM_DBIMAGE.
 */
package de.braretix.onx.album.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.album.business.AlbumImageItemHandler;
import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.server.model.AlbumImageItem;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("imageItemHandler")
public class AlbumImageItemHandlerImpl implements AlbumImageItemHandler {

  @Autowired
  private AlbumService _albumService;

  @Override
  public Map<AlbumImageId, AlbumImageItem> getByIds(final ImmutableSet<AlbumImageId> ids) {
    // Maps.transformValues returns a live view, not a copy, so the conversion runs again on every
    // read of a value rather than once up front.
    return Maps.transformValues(_albumService.getDBImagesByIds(ids), AlbumImageItem.FROM_DBIMAGE);
  }
}
