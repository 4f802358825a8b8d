/*
 * Value object holding the input for creating a microblog posting: origin item, title, text, Quill
 * delta, an optional scheduled publish date, a pinned flag, attachments, an optional cover picture
 * and an optional poll. All fields are final and set once in the constructor. Attachments are
 * copied into an ImmutableList, and the scheduled date passes through Dates.clone; the other
 * values are stored as given. The getters hand the values back, with the scheduled date wrapped in
 * an Optional.
 */
package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;
import de.braretix.polls.model.PollCreateModel;
import de.braretix.toolbox.model.AbstractImmutableEqualsObject;

import java.util.Date;
import java.util.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Neither equals nor hashCode is declared in this class, and the warning about that pairing is
 * suppressed.
 */
@SuppressWarnings("EqualsHashCode")
@ParametersAreNonnullByDefault
public class MicroblogPostingCreateModel extends AbstractImmutableEqualsObject {
  private final ItemId _originId;
  private final String _title;
  private final String _text;
  private final String _quillDelta;
  /**
   * May be null, meaning no scheduled date; getScheduledPublishDate turns that into an empty
   * Optional.
   */
  private final Date _scheduledPublishedDate;
  private final boolean _pinned;
  private final ImmutableList<Attachment> _attachments;
  private final ItemId _coverPictureId;
  private final PollCreateModel _poll;

  public MicroblogPostingCreateModel(
      ItemId originId,
      String title,
      String text,
      String quillDelta,
      @Nullable Date scheduledPublishedDate,
      boolean pinned,
      ImmutableList<? extends Attachment> attachments,
      @Nullable ItemId coverPictureId,
      @Nullable PollCreateModel poll) {
    _originId = originId;
    _title = title;
    _text = text;
    _quillDelta = quillDelta;
    // A null argument is allowed here, and getScheduledPublishDate expects this field to stay null
    // in that case.
    _scheduledPublishedDate = Dates.clone(scheduledPublishedDate);
    _pinned = pinned;
    // copyOf turns an ImmutableList of any Attachment subtype into ImmutableList<Attachment>;
    // Guava's copyOf also throws on null elements.
    _attachments = ImmutableList.copyOf(attachments);
    _coverPictureId = coverPictureId;
    _poll = poll;
  }

  @Nonnull
  public ItemId getOriginId() {
    return _originId;
  }

  @Nonnull
  public String getTitle() {
    return _title;
  }

  @Nonnull
  public String getText() {
    return _text;
  }

  @Nonnull
  public String getQuillDelta() {
    return _quillDelta;
  }

  @Nonnull
  public Optional<Date> getScheduledPublishDate() {
    // Yields Optional.empty() when no date was scheduled, otherwise the date passed through
    // Dates.clone.
    return Optional.ofNullable(Dates.clone(_scheduledPublishedDate));
  }

  @Nonnull
  public boolean isPinned() {
    return _pinned;
  }

  @Nonnull
  public ImmutableList<Attachment> getAttachments() {
    return _attachments;
  }

  /**
   * Null when the posting was created without a cover picture.
   */
  @CheckForNull
  public ItemId getCoverPictureId() {
    return _coverPictureId;
  }

  /**
   * Null when the posting carries no poll.
   */
  @CheckForNull
  public PollCreateModel getPoll() {
    return _poll;
  }

  @Override
  public String toString() {
    // Prints every field, including the full text and the Quill delta.
    return MoreObjects.toStringHelper(this)
        .add("originId", _originId)
        .add("title", _title)
        .add("text", _text)
        .add("quillDelta", _quillDelta)
        .add("scheduledPublishedDate", _scheduledPublishedDate)
        .add("pinned", _pinned)
        .add("attachments", _attachments)
        .add("coverPictureId", _coverPictureId)
        .add("poll", _poll)
        .toString();
  }
}
