/*
 * Holds one microblog posting from a workstream, built from two inputs: the common message data
 * goes to the base class, and the posting-specific data fills this class's fields. Every getter
 * returns the stored reference unchanged, and the message type is fixed rather than taken from
 * either input. The annotations mark title, scheduled publish date and edit date as optional and
 * the other posting values as non-null.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.comment.model.Comment;
import de.braretix.api.connect.common.model.ListSection;
import de.braretix.connect.api.like.model.Like;
import de.braretix.connect.api.workstream.converter.MicroblogPostingData;
import de.braretix.connect.api.workstream.converter.WorkstreamMessageCommonData;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class WorkstreamMicroblogMessage extends WorkstreamMessage {

    private final String _title;
    private final String _text;

    private final String _quillDelta;
    private final List<WorkstreamAttachment> _attachments;
    private final Like _like;
    private final ListSection<Comment> _comments;
    private final DateTime _scheduledPublishDate;
    private final DateTime _editedDate;


    /**
     * The base constructor runs first, then each posting value is stored as given with no null
     * check, so the non-null getters depend on the posting data supplying those values.
     */
    public WorkstreamMicroblogMessage(WorkstreamMessageCommonData messageCommonData, MicroblogPostingData postingData) {
        super(messageCommonData);
        this._text = postingData.getText();
        // The list reference is kept as it is, not copied, so it stays shared with the posting
        // data and with every caller of the getter.
        this._attachments = postingData.getAttachments();
        this._comments = postingData.getComments();
        this._like = postingData.getLike();
        this._title = postingData.getTitle();
        this._quillDelta = postingData.getQuillDelta();
        this._scheduledPublishDate = postingData.getScheduledPublishDate();
        this._editedDate = postingData.getEditedDate();
    }


    /**
     * The title is optional, unlike the text.
     */
    @CheckForNull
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
    public List<WorkstreamAttachment> getAttachments() {
        return _attachments;
    }


    @Nonnull
    public Like getLike() {
        return _like;
    }


    @Nonnull
    public ListSection<Comment> getComments() {
        return _comments;
    }


    /**
     * This is constant, so every instance reports MICROBLOG_POSTING whatever its content.
     */
    @Override
    public WorkstreamMessageType getMessageType() {
        return WorkstreamMessageType.MICROBLOG_POSTING;
    }


    /**
     * This is null when the posting data carried no scheduled publish date.
     */
    @CheckForNull
    public DateTime getScheduledPublishDate() {
        return _scheduledPublishDate;
    }


    /**
     * This is null when the posting data carried no edit date.
     */
    @CheckForNull
    public DateTime getEditedDate() {
        return _editedDate;
    }


}
