/*
 * Builds the workstream message that reports a new video link, with the origin typed as a
 * GlobalId. It mirrors the comment message. A fresh instance is made from author, link and origin
 * ids, stamped with the current time, and has no title. A rebuilt instance wraps a stored
 * DBWorkstreamMessage and gets its id and title from the caller. accept sends visitors to
 * visitVideolinkCreated.
 */
package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.videolink.shared.model.VideolinkId;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import java.util.Date;

import javax.annotation.Nonnull;

public class VideolinkCreated extends AbstractActivityWorkstreamMessage<GlobalId> {

  public static final String VIDEOLINK_ID_KEY = "video_id";

  private static final long serialVersionUID = 1L;

  private final VideolinkId _videolinkId;

  private String _videoTitle;

  /**
   * The title is left null, and no setter exists to fill it in later.
   */
  public VideolinkCreated(
      final PersonId authorId, final VideolinkId videolinkId, @Nonnull final GlobalId originId) {
    super(authorId, originId, new Date());
    _videolinkId = videolinkId;
  }

  /**
   * Takes an already resolved id and title rather than reading the message's video_id attribute.
   */
  public VideolinkCreated(
      @Nonnull final DBWorkstreamMessage message,
      @Nonnull final PersonTeaserModel author,
      @Nonnull final ImmutableSet<Action> may,
      final VideolinkId videolinkId,
      final String videoTitle) {
    super(message, author, may);
    _videoTitle = videoTitle;
    _videolinkId = videolinkId;
  }

  @Override
  public <T> T accept(final MessageVisitor<T> visitor) {
    return visitor.visitVideolinkCreated(this);
  }

  public VideolinkId getVideolinkId() {
    return _videolinkId;
  }

  @Override
  public WorkstreamMessageType getType() {
    return WorkstreamMessageType.VIDEOLINK_CREATED;
  }

  public String getVideoTitle() {
    return _videoTitle;
  }

  /**
   * Only this class's two fields appear, so two messages for the same link with the same title
   * print alike.
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("videolinkId", _videolinkId)
        .add("videoTitle", _videoTitle)
        .toString();
  }
}
