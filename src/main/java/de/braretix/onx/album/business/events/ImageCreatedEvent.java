package de.braretix.onx.album.business.events;

import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.album.shared.model.DBAlbumImage;
import de.braretix.onx.common.business.events.ServerEvent;

/**
 * Event for a newly created image, to (possibly) trigger creation
 * of a stream-entry for the image.
 */
public class ImageCreatedEvent implements ServerEvent {

  /**
   * Image and album are stored as given, with no null checks. A caller passing null produces an
   * event that returns null from the getters.
   */
  private final DBAlbumImage _image;
  /**
   * Carries the owning album so listeners have it without another lookup.
   */
  private final DBAlbum _album;
  /**
   * Whether the event would like to have a stream-entry created for this image.
   */
  private final boolean _generateFeedMessage;

  /**
   * @param image
   *          the {@link DBAlbumImage} that has been inserted.
   * @param album
   *          the {@link DBAlbum} that the image belongs to.
   * @param generateFeedMessage
   *          whether the event would like to have a stream-entry created for
   *          this image.
   */
  public ImageCreatedEvent(final DBAlbumImage image, final DBAlbum album, final boolean generateFeedMessage) {
    _image = image;
    _album = album;
    _generateFeedMessage = generateFeedMessage;
  }

  public DBAlbumImage getImage() {
    return _image;
  }

  public DBAlbum getAlbum() {
    return _album;
  }

  public boolean isGenerateFeedMessage() {
    return _generateFeedMessage;
  }

}
