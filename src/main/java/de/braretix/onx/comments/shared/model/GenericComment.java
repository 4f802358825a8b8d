/*
 * Serializable display model of one comment. It takes the stored fields from a DBComment and adds
 * the author and editor teasers and the set of permitted actions, all of which the caller passes
 * in. There are no setters, so the state is fixed after construction. Dates are passed through
 * Dates.clone when they are read.
 */
package de.braretix.onx.comments.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class GenericComment implements Identifiable<CommentId>, Serializable {
	/**
	 * author and editor may be null, while permissions must not be. authorId and editorId come
	 * from the DBComment, so they are kept even when the matching teaser is null.
	 */
	public GenericComment(@Nonnull DBComment from, @Nullable PersonTeaserModel author,
			@Nullable PersonTeaserModel editor, @Nonnull ImmutableSet<Action> permissions) {
		_author = author;
		_editor = editor;
		_authorId = from.getAuthorId();
		_permissions = permissions;
		_id = from.getId();
		_text = from.getText();
		_postedAt = Dates.clone(from.getPostedAt());
		_parentId = from.getParentId();
		_customInfo = from.getCustomInfo();
		// No Dates.clone here because DBComment.getEditedAt already applies it. A null edit date
		// stays null.
		_editedAt = from.getEditedAt();
		_editorId = from.getEditorId();
		_editorModel = from.getEditorModel();
	}

	/**
	 * Only for serialization. It leaves every field null, permissions included, even though
	 * getPermissions is marked non-null.
	 */
	@SuppressWarnings("nullabledetector:argument.type.incompatible")
	@Deprecated
	public GenericComment() {
		// fuer Serialisierung
	}

	public String getText() {
		return _text;
	}

	/**
	 * The stored date is passed through Dates.clone, so a caller gets that result rather than the
	 * field itself.
	 */
	public Date getPostedAt() {
		return Dates.clone(_postedAt);
	}

	public ItemId getParentId() {
		return _parentId;
	}

	@Override
	public CommentId getId() {
		return _id;
	}

	@CheckForNull
	public String getCustomInfo() {
		return _customInfo;
	}

	@CheckForNull
	public PersonId getAuthorId() {
		return _authorId;
	}

	@CheckForNull
	public PersonTeaserModel getAuthor() {
		return _author;
	}

	@Nonnull
	public ImmutableSet<Action> getPermissions() {
		return _permissions;
	}

	@CheckForNull
	public Date getEditedAt() {
		return Dates.clone(_editedAt);
	}

	@CheckForNull
	public PersonId getEditorId() {
		return _editorId;
	}

	@CheckForNull
	public PersonTeaserModel getEditor() {
		return _editor;
	}

	@CheckForNull
	public String getEditorModel() {
		return _editorModel;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)//
				.add("id", _id)//
				.add("text", _text)//
				.add("postetAt", _postedAt)//
				.add("parentId", _parentId)//
				.add("customInfo", _customInfo)//
				.add("author", _author)//
				.add("authorId", _authorId)//
				.add("permissions", _permissions)//
				.toString();
	}

	private static final long serialVersionUID = 1L;

	private ImmutableSet<Action> _permissions;
	private CommentId _id;
	private String _text;
	private String _editorModel;
	private Date _postedAt;
	private ItemId _parentId;
	private String _customInfo;
	private PersonTeaserModel _author;
	private PersonId _authorId;
	private Date _editedAt;
	private PersonId _editorId;
	private PersonTeaserModel _editor;
}
