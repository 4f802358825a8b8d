/*
 * Turns stored workstream messages about a created album into AlbumCreated messages, and names the
 * attribute that ties such messages to albums. convert reads the album_id attribute, loads the
 * album through AlbumService and copies the album's id and title onto the new message.
 * attributesToDelete hands that same key, together with the AlbumId type, to the inherited helper.
 */
package de.braretix.onx.album.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.album.business.AlbumCreatedStreamHandler;
import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.business.AbstractSingleWorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.AlbumCreated;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Returns {@link AlbumCreated} messages.
 *
 * @see de.braretix.onx.album.business.AlbumCreatedStreamHandler
 */
@Service("albumCreatedStreamHandler")
public class AlbumCreatedStreamHandlerImpl extends AbstractSingleWorkstreamMessageHandler<AlbumCreated> implements AlbumCreatedStreamHandler {

  @Autowired
  private AlbumService _albumService;

  /**
   * The key is the same album_id attribute that convert reads, so lookup and cleanup agree on
   * which attribute names the album.
   */
  @Override
  public ImmutableSetMultimap<String, String> attributesToDelete(final Set<? extends ItemId> itemIds) {
    return attributesToDelete(itemIds, "album_id", AlbumId.class);
  }

  @Override
  public AlbumCreated convert(final DBWorkstreamMessage m, final PersonTeaserModel author, final ImmutableSet<Action> may,
      final AuthorizationCheckContextWithLocale authorizationContext) {
    // Parse the albumId
    AlbumId albumId = AlbumId.parse(m.getAttribute("album_id"));
    // If the attribute does not parse, no message is produced at all, rather than one without an
    // album.
    if(albumId == null) {
      return null;
    }

    // Load the target for the workstream message -> the album
    AlbumCreated res = new AlbumCreated(m, author, may);
    // The lookup may return null while the message still exists. In that case the title falls back
    // to an empty string. For example, a message whose album row is gone still carries the parsed
    // id, with a blank title.
    DBAlbum album = _albumService.getDBAlbumById(albumId);
    res.setAlbumId(albumId);
    res.setAlbumTitle(album != null ? album.getTitle() : "");
    return res;
  }
}
