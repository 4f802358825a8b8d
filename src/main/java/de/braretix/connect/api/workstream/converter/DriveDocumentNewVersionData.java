/*
 * Immutable holder of the drive document id, name and version number for a new-version workstream
 * message.
 */
package de.braretix.connect.api.workstream.converter;

import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The drive document and its new version number.
 */
@ParametersAreNonnullByDefault
public class DriveDocumentNewVersionData {

	private final DriveDocumentId _documentId;
	/**
	 * A plain int with no range check here; the value is stored as passed.
	 */
	private final int _version;
	private final String _documentName;

	/**
	 * Package-private constructor for converters in this package.
	 */
	DriveDocumentNewVersionData(final DriveDocumentId documentId, final int version, final String documentName) {
		_documentId = documentId;
		_version = version;
		_documentName = documentName;
	}

	@Nonnull
	public DriveDocumentId getDocumentId() {
		return _documentId;
	}

	public int getVersion() {
		return _version;
	}

	@Nonnull
	public String getDocumentName() {
		return _documentName;
	}

}
