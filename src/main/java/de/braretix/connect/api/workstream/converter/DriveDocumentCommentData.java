/*
 * Immutable id and name of the drive document that a workstream comment message refers to.
 */
package de.braretix.connect.api.workstream.converter;

import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The commented drive document.
 */
@ParametersAreNonnullByDefault
public class DriveDocumentCommentData {

	private final DriveDocumentId _documentId;
	private final String _documentName;

	/**
	 * Package-private; only converters in this package build it, and both arguments are required
	 * non-null.
	 */
	DriveDocumentCommentData(final DriveDocumentId documentId, final String documentName) {
		_documentId = documentId;
		_documentName = documentName;
	}

	@Nonnull
	public DriveDocumentId getDocumentId() {
		return _documentId;
	}

	@Nonnull
	public String getDocumentName() {
		return _documentName;
	}

}
