/*
 * Microblog posting restored from a stored DBWorkstreamMessage. The constructor reads the title,
 * text, Quill delta and edit time from string attributes under the *_KEY names. The editor teaser,
 * pin author, permitted actions, comment permission and attachments come from the caller. Through
 * HasComments, comments hang off the posting's own id, gated by the mayComment flag. The two
 * static helpers parse the edited-by and edited-at attributes straight from a stored message, so
 * callers can read them without building a posting.
 */
package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.comments.shared.model.HasComments;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A user created a micro blog posting
 *
 */
@ParametersAreNonnullByDefault
public class MicroblogPosting extends AbstractWorkstreamMessage<ItemId> implements HasComments {
  /**
   * Attribute names under which the posting's content and edit data are kept on the stored
   * message.
   */
  public static final String TEXT_KEY = "text";
  public static final String QUILL_DELTA_KEY = "quill_delta";
  public static final String EDITED_AT_KEY = "edited_at";
  public static final String EDITED_BY_KEY = "edited_by";
  public static final String TITLE_KEY = "title";
  private static final long serialVersionUID = 1L;
  private final String _title;
  private final String _text;
  private final String _quillDelta;

  private final ImmutableList<Attachment> _attachments;

  private final boolean _mayComment;
  /**
   * A resolved person teaser; the stored EDITED_BY_KEY attribute holds only an id, which
   * getEditedBy(DBWorkstreamMessage) parses.
   */
  private final PersonTeaserModel _editedBy;
  private final Date _editedAt;

  public MicroblogPosting(
      DBWorkstreamMessage m,
      PersonTeaserModel author,
      @Nullable PersonTeaserModel editedBy,
      @Nullable PersonTeaserModel pinAuthor,
      ImmutableSet<Action> may,
      boolean mayComment,
      ImmutableList<Attachment> attachments) {
    // The pin author goes only to the base class and is not kept in a field here.
    super(m, author, pinAuthor, may);
    _editedBy = editedBy;
    _title = m.getAttribute(TITLE_KEY);
    _text = m.getAttribute(TEXT_KEY);
    _quillDelta = m.getAttribute(QUILL_DELTA_KEY);
    _attachments = attachments;
    // Calls the static overload, so an edited-at attribute that is not a number throws here,
    // during construction.
    _editedAt = getEditedAt(m);
    _mayComment = mayComment;
  }

  @Override
  public Date getPublishedAt() {
    // Returns the base class's _publishedAt through Dates.clone rather than handing out the field
    // itself.
    return Dates.clone(_publishedAt);
  }

  @Override
  public <T> T accept(MessageVisitor<T> v) {
    return v.visitMicroblogPosting(this);
  }

  public String getText() {
    return _text;
  }

  public String getQuillDelta() {
    return _quillDelta;
  }

  @Override
  public WorkstreamMessageType getType() {
    return WorkstreamMessageType.MICROBLOG_POSTING;
  }

  @Override
  public ImmutableList<Attachment> getAttachments() {
    // A null attachment list, which the constructor does not reject, is reported as an empty list.
    return _attachments != null ? _attachments : ImmutableList.of();
  }

  public String getTitle() {
    return _title;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("super", super.toString())
        .add("title", _title)
        .add("text", _text)
        .add("attachments", _attachments)
        .add("editedBy", _editedBy)
        .add("editedAt", _editedAt)
        .toString();
  }

  @Override
  public ItemId getCommentParentId() {
    // The posting is its own comment parent, so comments are keyed by this message's id.
    return getId();
  }

  @Override
  public boolean mayComment() {
    return _mayComment;
  }

  @CheckForNull
  public PersonTeaserModel getEditedBy() {
    return _editedBy;
  }

  @CheckForNull
  public Date getEditedAt() {
    return Dates.clone(_editedAt);
  }

  @CheckForNull
  public static PersonId getEditedBy(DBWorkstreamMessage message) {
    // Returns whatever PersonId.parse gives for the attribute, including when the attribute is
    // absent.
    return PersonId.parse(message.getAttribute(EDITED_BY_KEY));
  }

  @CheckForNull
  public static Date getEditedAt(DBWorkstreamMessage m) {
    String editedAtAttribute = m.getAttribute(EDITED_AT_KEY);
    // No edit was recorded, so there is no edit time.
    if (editedAtAttribute == null) {
      return null;
    }

    // Long.valueOf throws NumberFormatException for text that is not a whole number.
    final Long editedAt = Long.valueOf(editedAtAttribute);
    if (editedAt == null) {
      return null;
    }

    // The value counts milliseconds since the epoch; for example, "1500" becomes new Date(1500).
    return new Date(editedAt.longValue());
  }
}
