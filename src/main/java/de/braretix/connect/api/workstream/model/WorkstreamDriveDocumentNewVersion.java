/*
 * Workstream message for a newly uploaded version of a drive document. The constructor passes the
 * common data to the WorkstreamMessage base and copies the id, version number and name from
 * DriveDocumentNewVersionData. The type is the constant DRIVE_DOCUMENT_NEW_VERSION.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.workstream.converter.DriveDocumentNewVersionData;
import de.braretix.connect.api.workstream.converter.WorkstreamMessageCommonData;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A new version of a drive document was uploaded.
 */
@ParametersAreNonnullByDefault
public class WorkstreamDriveDocumentNewVersion extends WorkstreamMessage {

    private final DriveDocumentId _documentId;
    /**
     * The version is an int here, whereas WorkstreamEntityVersionPublished keeps its version as a
     * String label.
     */
    private final int _version;
    private final String _documentName;


    public WorkstreamDriveDocumentNewVersion(WorkstreamMessageCommonData commonData, DriveDocumentNewVersionData data) {
        super(commonData);
        this._documentId = data.getDocumentId();
        this._version = data.getVersion();
        this._documentName = data.getDocumentName();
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


    @Override
    public WorkstreamMessageType getMessageType() {
        return WorkstreamMessageType.DRIVE_DOCUMENT_NEW_VERSION;
    }

}
