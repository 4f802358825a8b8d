package de.braretix.onx.album.business.events;

import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.common.business.events.ServerEvent;

/**
 * Event for a newly created {@link DBAlbum}.
 */
public class AlbumCreatedEvent implements ServerEvent {

  /**
   * Holds the inserted album by reference without copying it, so listeners see any later changes
   * made to that object.
   */
  private final DBAlbum _album;
  /**
   * Whether the event would like to have a stream-entry created for this album.
   */
  private final boolean _generateFeedMessage;

  /**
   * @param album
   *          the {@link DBAlbum} that has been inserted.
   * @param generateFeedMessage
   *          whether the event would like to have a stream-entry created for
   *          this album.
   */
  public AlbumCreatedEvent(final DBAlbum album, final boolean generateFeedMessage) {
    _album = album;
    _generateFeedMessage = generateFeedMessage;
  }

  public DBAlbum getAlbum() {
    return _album;
  }

  public boolean isGenerateFeedMessage() {
    return _generateFeedMessage;
  }

}
