/*
 * Builds the workstream message that reports a comment on a video link, with the origin typed as a
 * GlobalId. The short constructor starts a new message stamped with the current time and leaves
 * the video title null. The long constructor wraps a stored DBWorkstreamMessage and takes the
 * video link id and title from the caller. accept sends visitors to visitVideolinkCommented.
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

public class VideolinkCommented extends AbstractActivityWorkstreamMessage<GlobalId> {

  public static final String VIDEOLINK_ID_KEY = "video_id";

  private static final long serialVersionUID = 1L;

  private final VideolinkId _videolinkId;

  private String _videoTitle;

  /**
   * Passes new Date() to the superclass as the time. With no setter, _videoTitle stays null for
   * the life of the object.
   */
  public VideolinkCommented(
      final PersonId authorId, final VideolinkId videolinkId, @Nonnull final GlobalId originId) {
    super(authorId, originId, new Date());
    _videolinkId = videolinkId;
  }

  /**
   * The id and title come in as arguments instead of being read from the message's attributes, so
   * the caller must resolve them first.
   */
  public VideolinkCommented(
      @Nonnull final DBWorkstreamMessage message,
      @Nonnull final PersonTeaserModel author,
      @Nonnull final ImmutableSet<Action> may,
      final VideolinkId videolinkId,
      final String videoTitle) {
    super(message, author, may);
    _videolinkId = videolinkId;
    _videoTitle = videoTitle;
  }

  @Override
  public <T> T accept(final MessageVisitor<T> visitor) {
    return visitor.visitVideolinkCommented(this);
  }

  public VideolinkId getVideolinkId() {
    return _videolinkId;
  }

  @Override
  public WorkstreamMessageType getType() {
    return WorkstreamMessageType.VIDEOLINK_COMMENTED;
  }

  public String getVideoTitle() {
    return _videoTitle;
  }

  /**
   * Prints only the fields this class adds, not those held by the superclass.
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("videolinkId", _videolinkId)
        .add("videoTitle", _videoTitle)
        .toString();
  }
}
