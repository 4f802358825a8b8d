/*
 * Turns stored workstream messages about an uploaded image into AlbumImageCreated messages, and
 * names the image_id attribute for attribute cleanup. convert builds the message first, then uses
 * the image and album ids the message exposes to load both records through AlbumService. It copies
 * their titles onto the message.
 */
package de.braretix.onx.album.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.album.business.AlbumImageCreatedStreamHandler;
import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.album.shared.model.DBAlbumImage;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.business.AbstractSingleWorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.AlbumImageCreated;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Returns {@link AlbumImageCreated} messages.
 *
 * @see de.braretix.onx.album.business.AlbumImageCreatedStreamHandler
 */
@Service("albumImageCreatedStreamHandler")
public class AlbumImageCreatedStreamHandlerImpl extends AbstractSingleWorkstreamMessageHandler<AlbumImageCreated> implements AlbumImageCreatedStreamHandler {

  @Autowired
  private AlbumService _albumService;

  @Override
  public ImmutableSetMultimap<String, String> attributesToDelete(final Set<? extends ItemId> itemIds) {
    // Keyed on image_id with the AlbumImageId type, so cleanup goes by image rather than by album.
    return attributesToDelete(itemIds, "image_id", AlbumImageId.class);
  }

  @Override
  public AlbumImageCreated convert(final DBWorkstreamMessage m, final PersonTeaserModel author, final ImmutableSet<Action> may,
      final AuthorizationCheckContextWithLocale authorizationContext) {
    AlbumImageCreated msg = new AlbumImageCreated(m, author, may);
    // The ids are read from the message built from m, so it must be constructed before these
    // lookups. Either record may come back null.
    DBAlbumImage image = _albumService.getDBImageById(msg.getImageId());
    DBAlbum album = _albumService.getDBAlbumById(msg.getAlbumId());
    // A missing record yields an empty name instead of a failure. For example, an image whose
    // album row is gone still shows its own title and a blank album name.
    msg.setImageName(image != null ? image.getTitle() : "");
    msg.setAlbumName(album != null ? album.getTitle() : "");
    return msg;
  }
}
