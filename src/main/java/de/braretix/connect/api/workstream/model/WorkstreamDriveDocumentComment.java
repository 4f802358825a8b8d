/*
 * Workstream message saying a drive document received a comment. The constructor hands the common
 * data to the WorkstreamMessage base and copies the document id and name from
 * DriveDocumentCommentData. getMessageType returns the constant DRIVE_DOCUMENT_COMMENT whatever
 * the data holds.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.workstream.converter.DriveDocumentCommentData;
import de.braretix.connect.api.workstream.converter.WorkstreamMessageCommonData;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A drive document was commented.
 */
@ParametersAreNonnullByDefault
public class WorkstreamDriveDocumentComment extends WorkstreamMessage {

    private final DriveDocumentId _documentId;
    private final String _documentName;


    public WorkstreamDriveDocumentComment(WorkstreamMessageCommonData commonData, DriveDocumentCommentData data) {
        super(commonData);
        // Only the document's id and name are kept; this class has no field for the text of the
        // comment.
        this._documentId = data.getDocumentId();
        this._documentName = data.getDocumentName();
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
    public WorkstreamMessageType getMessageType() {
        return WorkstreamMessageType.DRIVE_DOCUMENT_COMMENT;
    }

}
