package de.braretix.onx.drive.business;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.DriveChangeId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.business.model.DriveChangePurpose;
import de.braretix.onx.drive.business.model.DriveRestoreChangeResponse;
import de.braretix.onx.drive.business.model.DriveRestorePurpose;
import de.braretix.onx.drive.business.model.DriveTempFile;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.web.multipart.MultipartFile;

@ParametersAreNonnullByDefault
public interface DriveInternalApiConnector {

	void publishAllChanges();

	void publishAllDocuments();

	void reindexDriveDocuments();

	boolean isAvailable();

	/**
	 * A null privacy purpose is accepted.
	 */
	@Nonnull
	DriveRestoreChangeResponse restoreDriveChange(DriveChangeId changeId, PersonId initiatorId,
			@Nullable DriveRestorePurpose privacy);

	@Nonnull
	ImmutableList<DriveTempFile> uploadTempFiles(PersonId personId, ImmutableList<MultipartFile> files);

	/**
	 * Returns the id of the drive document created for the replaced file. A null privacy purpose
	 * is accepted.
	 */
	@Nonnull
	DriveDocumentId replaceFile(ItemId objectToAttachTo, File file, PersonId cardId,
			@Nullable DriveChangePurpose privacy);

	void publishDrivePermissions();

	void runDriveHistoryCompactionJob();

	/**
	 * Deletes on behalf of the viewer. The boolean reports the outcome to the caller.
	 */
	boolean deleteDocument(PersonId viewer, DriveDocumentId documentId);

	void checkHealth();

}
