/*
 * Carries the data a client sends to create a posting. Jackson binds the JSON properties named on
 * the constructor parameters, and the attachment list arrives under "files". Every parameter may
 * be null; the constructor turns a missing attachment list into an empty one. The schedule date
 * passes through Dates.clone both on the way in and in its getter. hasContent and getPinned fold
 * the nullable values into plain boolean answers for callers.
 */
package de.braretix.connect.api.workstream.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.polls.model.PollCreateModel;
import de.braretix.toolbox.model.AbstractImmutableEqualsObject;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class WorkstreamPostingCreateModel<A extends ConvertibleAttachmentUpload> extends AbstractImmutableEqualsObject {

    private final String _title;
    private final String _text;
    private final String _quillDelta;
    private final Date _scheduledPublishDate;
    private final Boolean _pinned;
    private final ImmutableList<A> _attachments;
    private final ItemId _coverPictureId;
    private final PollCreateModel _poll;


    /**
     * Constructs a WorkstreamPostingCreateModel.
     *
     * @param text                the posting text
     * @param quillDelta          the quill delta of the posting text
     * @param scheduledPublishDate when the posting shall be published
     * @param pinned              if the posting shall be pinned
     * @param attachments         the attachments to link to the posting
     */
    public WorkstreamPostingCreateModel(@Nullable @JsonProperty("title") String title,
                                        @Nullable @JsonProperty("text") String text,
                                        @Nullable @JsonProperty("quillDelta") String quillDelta,
                                        @Nullable @JsonProperty("scheduledPublishDate") Date scheduledPublishDate,
                                        @Nullable @JsonProperty("pinned") Boolean pinned,
                                        @Nullable @JsonProperty("files") ImmutableList<A> attachments,
                                        @Nullable @JsonProperty("poll") PollCreateModel poll,
                                        @Nullable @JsonProperty("coverPictureId") ItemId coverPictureId) {

        super();
        this._title = title;
        this._text = text;
        this._quillDelta = quillDelta;
        // The same Dates.clone call is applied in getScheduledPublishDate, so the stored Date is
        // never handed out directly.
        this._scheduledPublishDate = Dates.clone(scheduledPublishDate);
        this._pinned = pinned;
        this._poll = poll;
        // A null or missing "files" property becomes an empty list, so getAttachments and
        // hasContent never see null. The explicit type witness keeps the empty list typed as
        // ImmutableList of A.
        this._attachments = (attachments != null) ? attachments : ImmutableList.<A>of();
        this._coverPictureId = coverPictureId;
    }


    @CheckForNull
    public String getTitle() {
        return _title;
    }


    @CheckForNull
    public String getText() {
        return _text;
    }


    @CheckForNull
    public String getQuillDelta() {
        return _quillDelta;
    }


    /**
     * True when there is non-empty text, a non-empty quill delta, or at least one attachment.
     * Title, poll and cover picture are not considered, so a posting with only a poll reports no
     * content. Only isEmpty is checked, so text of a single space counts as content. For example,
     * text "" and delta null with one file give true.
     */
    public boolean hasContent() {
        return (_text != null && !_text.isEmpty()) ||
               (_quillDelta != null && !_quillDelta.isEmpty()) ||
               !_attachments.isEmpty();
    }


    @CheckForNull
    public Date getScheduledPublishDate() {
        return Dates.clone(_scheduledPublishDate);
    }


    /**
     * Both a null and a false pinned value give false, so omitting "pinned" in the JSON means
     * unpinned.
     */
    public boolean getPinned() {
        return Boolean.TRUE.equals(_pinned);
    }


    @Nonnull
    public ImmutableList<A> getAttachments() {
        return _attachments;
    }


    @CheckForNull
    public ItemId getCoverPictureId() {
        return _coverPictureId;
    }


    /**
     * Null when the JSON carried no "poll" property, because the constructor stores the parameter
     * unchanged.
     */
    public PollCreateModel getPoll() {
        return _poll;
    }

}
