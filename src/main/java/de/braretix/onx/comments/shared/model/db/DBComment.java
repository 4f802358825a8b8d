/*
 * Mutable comment record in its stored shape: id, author, text, posting and edit dates, parent
 * item, custom info, editor and editor model, all filled through setters. Every Date passes
 * through Dates.clone when it is set and again when it is read, both here and in the constructor.
 * The DAO returns instances of this class, and GenericComment is built from it.
 */
package de.braretix.onx.comments.shared.model.db;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DBComment implements Serializable, Identifiable<CommentId> {
	/**
	 * applySafe only dereferences the input, and null handling is left to NullPermeableFunction.
	 */
	public static final Function<DBComment, PersonId> GET_AUTHOR_ID = new NullPermeableFunction<DBComment, PersonId>() {
		@Override
		protected PersonId applySafe(DBComment input) {
			return input.getAuthorId();
		}
	};

	/**
	 * Only for serialization. postedAt stays null until setPostedAt is called.
	 */
	@Deprecated
	public DBComment() {
		// fuer Serialisierung
	}

	/**
	 * The id, author, text and parent stay null until they are set. CommentsDAO.addComment returns
	 * the new CommentId, which a caller can store with setId.
	 */
	public DBComment(@Nonnull java.util.Date postedAt) {
		_postedAt = Dates.clone(postedAt);
	}

	public void setAuthorId(PersonId authorId) {
		_authorId = authorId;
	}

	public PersonId getAuthorId() {
		return _authorId;
	}

	public void setId(CommentId id) {
		_id = id;
	}

	@Override
	public CommentId getId() {
		return _id;
	}

	public void setText(String text) {
		_text = text;
	}

	public String getText() {
		return _text;
	}

	@CheckForNull
	public String getEditorModel() {
		return _editorModel;
	}

	/**
	 * A null editor model is allowed, matching the nullable getter.
	 */
	public void setEditorModel(@Nullable String editorModel) {
		_editorModel = editorModel;
	}

	public void setPostedAt(java.util.Date postedAt) {
		_postedAt = Dates.clone(postedAt);
	}

	public java.util.Date getPostedAt() {
		return Dates.clone(_postedAt);
	}

	public void setParentId(ItemId parentId) {
		_parentId = parentId;
	}

	public ItemId getParentId() {
		return _parentId;
	}

	public void setCustomInfo(String customInfo) {
		_customInfo = customInfo;
	}

	public String getCustomInfo() {
		return _customInfo;
	}

	@CheckForNull
	public PersonId getEditorId() {
		return _editorId;
	}

	public void setEditorId(@Nullable PersonId editorId) {
		_editorId = editorId;
	}

	@CheckForNull
	public java.util.Date getEditedAt() {
		return Dates.clone(_editedAt);
	}

	/**
	 * Null is allowed and is handed to Dates.clone as it is. getEditedAt passes the stored value
	 * the same way.
	 */
	public void setEditedAt(@Nullable java.util.Date editedAt) {
		_editedAt = Dates.clone(editedAt);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)//
				.add("id", _id)//
				.add("authorId", _authorId)//
				.add("text", _text)//
				.add("postedAt", _postedAt)//
				.add("parentId", _parentId)//
				.add("customInfo", _customInfo)//
				.add("editedAt", _editedAt)//
				.add("editorId", _editorId)//
				.toString();
	}

	private static final long serialVersionUID = 1L;
	private CommentId _id;
	private PersonId _authorId;
	private String _text;
	private String _editorModel;
	private java.util.Date _postedAt;
	private ItemId _parentId;
	private String _customInfo;
	private PersonId _editorId;
	private java.util.Date _editedAt;
}
