/*
 * Activity message recording a comment on a drive document, with a GlobalId origin and the
 * document's id and name. Unlike the album messages, the storage constructor reads no attributes;
 * the caller supplies the document id and name alongside the stored message. Both fields have
 * setters, so they can be replaced after construction.
 */
package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import java.util.Date;

import javax.annotation.Nonnull;

public class DriveDocumentComment extends AbstractActivityWorkstreamMessage<GlobalId> {

	private static final long serialVersionUID = 1L;

	private DriveDocumentId _documentId;
	private String _documentName;

	public static final String DOCUMENT_NAME_KEY = "document_name";

	/**
	 * All five arguments are marked non-null. The document id and name are stored as given, with
	 * no lookup against the message.
	 */
	public DriveDocumentComment(@Nonnull DBWorkstreamMessage m, @Nonnull PersonTeaserModel author, @Nonnull ImmutableSet<Action> may, @Nonnull DriveDocumentId documentId,
			@Nonnull String documentName) {
		super(m, author, may);
		_documentId = documentId;
		_documentName = documentName;
	}

	/**
	 * The argument order is document id, author id, origin, then name. The current time becomes
	 * all three message dates.
	 */
	public DriveDocumentComment(DriveDocumentId documentId, PersonId authorId, @Nonnull GlobalId originId, String documentName) {
		super(authorId, originId, new Date());
		_documentId = documentId;
		_documentName = documentName;
	}

	@Override
	public <T> T accept(MessageVisitor<T> v) {
		return v.visitDriveDocumentComment(this);
	}

	public DriveDocumentId getDocumentId() {
		return _documentId;
	}

	public void setDocumentId(DriveDocumentId id) {
		_documentId = id;
	}

	@Override
	public WorkstreamMessageType getType() {
		return WorkstreamMessageType.DRIVE_DOCUMENT_COMMENT;
	}

	public void setDocumentName(String documentName) {
		_documentName = documentName;
	}

	public String getDocumentName() {
		return _documentName;
	};

	@Override
	public String toString() {
		// Shows only the document fields, not the shared message fields from superToString.
		return MoreObjects.toStringHelper(this).add("documentId", _documentId).add("documentName", _documentName).toString();
	}
}
