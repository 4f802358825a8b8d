/*
 * Carries a partial update to a posting, bound from JSON with unknown properties ignored. Unlike
 * the create model, pinned comes back as a nullable Boolean, so a caller can tell "not sent" apart
 * from false. Attachments are split into uploads to add ("filesToAdd") and item ids to delete
 * ("filesToDelete"), each defaulting to an empty list. Only code in this package can call the
 * constructor directly.
 */
package de.braretix.connect.api.workstream.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.polls.model.PollCreateModel;
import de.braretix.toolbox.model.AbstractImmutableEqualsObject;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Model for editing an Workstream Posting. Most properties are nullable.
 */
@ParametersAreNonnullByDefault
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkstreamPostingEditModel<A extends ConvertibleAttachmentUpload> extends AbstractImmutableEqualsObject {

    private final String _title;
    private final String _text;
    private final String _quillDelta;
    private final Date _scheduledPublishDate;
    private final Boolean _pinned;
    private final ImmutableList<A> _attachmentsToAdd;
    private final ImmutableList<ItemId> _attachmentsToDelete;
    private final ItemId _coverPictureId;
    private final PollCreateModel _poll;

    WorkstreamPostingEditModel(@Nullable @JsonProperty("title") String title,
                               @Nullable @JsonProperty("text") String text,
                               @Nullable @JsonProperty("quillDelta") String quillDelta,
                               @Nullable @JsonProperty("scheduledPublishDate") Date scheduledPublishDate,
                               @Nullable @JsonProperty("pinned") Boolean pinned,
                               @Nullable @JsonProperty("filesToAdd") ImmutableList<A> attachmentsToAdd,
                               @Nullable @JsonProperty("filesToDelete") ImmutableList<ItemId> attachmentsToDelete,
                               @Nullable @JsonProperty("coverPictureId") ItemId coverPictureId,
                               @Nullable @JsonProperty("poll") PollCreateModel poll) {
        super();
        this._title = title;
        this._text = text;
        this._quillDelta = quillDelta;
        // The date passes through Dates.clone here and again in getScheduledPublishDate, as in the
        // create model.
        this._scheduledPublishDate = Dates.clone(scheduledPublishDate);
        this._pinned = pinned;
        // A missing list becomes empty here and in the next line. So despite their CheckForNull
        // annotations, getAttachmentsToAdd and getAttachmentsToDelete never return null.
        this._attachmentsToAdd = (attachmentsToAdd != null) ? attachmentsToAdd : ImmutableList.of();
        this._attachmentsToDelete = (attachmentsToDelete != null) ? attachmentsToDelete : ImmutableList.of();
        this._coverPictureId = coverPictureId;
        this._poll = poll;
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


    @CheckForNull
    public Date getScheduledPublishDate() {
        return Dates.clone(_scheduledPublishDate);
    }


    /**
     * Returns the raw Boolean, where null means the client did not send "pinned". The create
     * model's getPinned instead maps null to false.
     */
    @CheckForNull
    public Boolean getPinned() {
        return _pinned;
    }


    @CheckForNull
    public ImmutableList<A> getAttachmentsToAdd() {
        return _attachmentsToAdd;
    }


    @CheckForNull
    public ImmutableList<ItemId> getAttachmentsToDelete() {
        return _attachmentsToDelete;
    }


    @CheckForNull
    public ItemId getCoverPictureId() {
        return _coverPictureId;
    }


    /**
     * Null when no "poll" property was sent; the constructor applies no default to it.
     */
    @CheckForNull
    public PollCreateModel getPoll() {
        return _poll;
    }

}
