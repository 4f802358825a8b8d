/*
 * Activity message recording a new version of a drive document. It holds the document id, name and
 * an int version, all final and set at construction. Its origin may be any ItemId, and the
 * creating constructor takes an explicit date instead of the current time. toString builds on
 * superToString, so it includes the shared message fields too.
 */
package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Every parameter in this class is non-null unless marked otherwise, as authorId is in the second
 * constructor.
 */
@ParametersAreNonnullByDefault
public class DriveDocumentNewVersion extends AbstractActivityWorkstreamMessage<ItemId> {

	private static final long serialVersionUID = 1L;
	private final DriveDocumentId _documentId;
	private final String _documentName;
	private final int _version;

	public static final String DOCUMENT_NAME_KEY = "document_name";
	public static final String DOCUMENT_VERSION_KEY = "document_version";

	public DriveDocumentNewVersion(DBWorkstreamMessage m, PersonTeaserModel author, ImmutableSet<Action> may, DriveDocumentId documentId, String documentName, int version) {
		super(m, author, may);
		_documentId = documentId;
		_documentName = documentName;
		_version = version;
	}

	public DriveDocumentNewVersion(@Nullable PersonId authorId, ItemId originId, DriveDocumentId documentId, String documentName, int version, Date createDate) {
		// The given date sets created, published and modified alike. This lets the caller pass the
		// time of the version rather than the moment of construction.
		super(authorId, originId, createDate);
		_documentId = documentId;
		_documentName = documentName;
		_version = version;
	}

	@Override
	public <T> T accept(MessageVisitor<T> v) {
		return v.visitDriveDocumentNewVersion(this);
	}

	@Override
	public WorkstreamMessageType getType() {
		return WorkstreamMessageType.DRIVE_DOCUMENT_NEW_VERSION;
	}

	@Nonnull
	public DriveDocumentId getDocumentId() {
		return _documentId;
	}

	@Nonnull
	public String getDocumentName() {
		return _documentName;
	}

	@Override
	public String toString() {
		// Relies on superToString, so createdAt and modifiedAt must be non-null. The second
		// constructor provides them through a non-null createDate.
		return superToString().add("documentId", _documentId).add("documentName", _documentName).add("version", _version).toString();
	}

	public int getVersion() {
		return _version;
	}
}
