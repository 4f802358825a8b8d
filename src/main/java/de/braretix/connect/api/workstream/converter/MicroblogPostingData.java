/*
 * Carries the fields of a microblog posting that the workstream converters assemble: title, text,
 * Quill delta, attachments, like state, a section of comments and two optional dates. The
 * constructor is package-private, so only classes in this converter package create instances.
 * Objects are passed in and returned as they are.
 */
package de.braretix.connect.api.workstream.converter;

import de.braretix.connect.api.comment.model.Comment;
import de.braretix.api.connect.common.model.ListSection;
import de.braretix.connect.api.like.model.Like;
import de.braretix.connect.api.workstream.model.WorkstreamAttachment;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class MicroblogPostingData {
	private final String _title;
	private final String _text;
	private final String _quillDelta;
	/**
	 * The list is stored as given and not copied, so whoever builds this object must not change
	 * the list afterwards.
	 */
	private final List<WorkstreamAttachment> _attachments;
	private final Like _like;
	private final ListSection<Comment> _comments;
	/** The date when the posting gets published in the future. */
	@Nullable
	private final DateTime _scheduledPublishDate;
	/** The date when the posting got edited. */
	@Nullable
	private final DateTime _editedDate;

	MicroblogPostingData(String title, String text, String quillDelta, List<WorkstreamAttachment> attachments,
			Like like, ListSection<Comment> comments, @Nullable DateTime scheduledPublishDate, @Nullable DateTime editedDate) {
		_title = title;
		_text = text;
		_quillDelta = quillDelta;
		_attachments = attachments;
		_like = like;
		_comments = comments;
		_scheduledPublishDate = scheduledPublishDate;
		_editedDate = editedDate;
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
	 * May return null, so callers must check before use.
	 */
	@CheckForNull
	public DateTime getScheduledPublishDate() {
		return _scheduledPublishDate;
	}

	/**
	 * May return null, and callers must handle that.
	 */
	@CheckForNull
	public DateTime getEditedDate() {
		return _editedDate;
	}
}
