/*
 * Holds the data needed to edit a microblog posting: the id of the message being changed, its new
 * title, text and Quill delta, and an optional publish date, a pin flag, cover picture and poll.
 * It also carries two attachment lists, new attachments to add and the item ids of attachments to
 * drop. Every field is final and set once by the constructor. Getters return fields directly,
 * except the scheduled date, which goes through Dates.clone again and is wrapped in an Optional.
 */
package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;
import de.braretix.polls.model.PollCreateModel;
import de.braretix.toolbox.model.AbstractImmutableEqualsObject;

import java.util.Date;
import java.util.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MicroblogPostingEditModel extends AbstractImmutableEqualsObject {

  private final WorkstreamMessageId _messageId;

  private final String _title;

  private final String _text;

  private final String _quillDelta;

  private final Date _scheduledPublishedDate;

  private final Boolean _pinned;

  /**
   * Added attachments are full Attachment objects of any subtype, while deleted ones are named
   * only by their ItemId.
   */
  private final ImmutableList<? extends Attachment> _addedAttachments;

  private final ImmutableList<ItemId> _deletedAttachments;

  private final ItemId _coverPictureId;

  private final PollCreateModel _poll;

  public MicroblogPostingEditModel(
      final WorkstreamMessageId messageId,
      final String title,
      final String text,
      final String quillDelta,
      @Nullable final Date scheduledPublishedDate,
      @Nullable final Boolean pinned,
      final ImmutableList<? extends Attachment> addedAttachments,
      final ImmutableList<ItemId> deletedAttachments,
      @Nullable final ItemId coverPictureId,
      @Nullable final PollCreateModel poll) {
    super();
    _messageId = messageId;
    _title = title;
    _text = text;
    _quillDelta = quillDelta;
    // The date passes through Dates.clone both here and in getScheduledPublishedDate, so the Date
    // the caller passes in is never stored or returned as-is by this class itself.
    _scheduledPublishedDate = Dates.clone(scheduledPublishedDate);
    _pinned = pinned;
    _addedAttachments = addedAttachments;
    _deletedAttachments = deletedAttachments;
    _coverPictureId = coverPictureId;
    _poll = poll;
  }

  @Nonnull
  public WorkstreamMessageId getMessageId() {
    return _messageId;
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
  public Optional<Date> getScheduledPublishedDate() {
    // Optional.ofNullable turns a missing schedule into Optional.empty(); for example, a model
    // built with a null date gives empty, and a set date gives the result of Dates.clone.
    return Optional.ofNullable(Dates.clone(_scheduledPublishedDate));
  }

  /**
   * A boxed Boolean with three states: null, true or false; callers must check for null before
   * unboxing it.
   */
  @CheckForNull
  public Boolean getPinned() {
    return _pinned;
  }

  @Nonnull
  public ImmutableList<? extends Attachment> getAddedAttachments() {
    return _addedAttachments;
  }

  @Nonnull
  public ImmutableList<ItemId> getDeletedAttachments() {
    return _deletedAttachments;
  }

  @CheckForNull
  public ItemId getCoverPictureId() {
    return _coverPictureId;
  }

  @CheckForNull
  public PollCreateModel getPoll() {
    return _poll;
  }

  @Override
  public String toString() {
    // Every field is printed, including the full text and Quill delta, so the output grows with
    // the posting's length.
    return MoreObjects.toStringHelper(this)
        .add("messageId", _messageId)
        .add("title", _title)
        .add("text", _text)
        .add("quillDelta", _quillDelta)
        .add("scheduledPublishedDate", _scheduledPublishedDate)
        .add("pinned", _pinned)
        .add("addedAttachments", _addedAttachments)
        .add("deletedAttachments", _deletedAttachments)
        .add("coverPictureId", _coverPictureId)
        .add("poll", _poll)
        .toString();
  }
}
