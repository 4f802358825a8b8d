package de.braretix.onx.drive.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.business.model.DriveChangePurpose;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface DriveInternalApiConnector {

	void publishAllChanges();

	void publishAllDocuments();

	void reindexDriveDocuments();

	/**
	 * Rebuilds the search metadata of all drive items.
	 */
	void reindexDriveMetadata();

	boolean isAvailable();

	/**
	 * Whether drive runs the same version as this server, build numbers aside.
	 */
	boolean hasSameJucoVersion();

	/**
	 * Returns the id of the drive document created for the replaced file. A null purpose
	 * is accepted.
	 */
	@Nonnull
	DriveDocumentId replaceFile(ItemId itemId, File file, PersonId owner,
			@Nullable DriveChangePurpose purpose);

	/**
	 * Uploads the file as a new drive document of the tenant, owned by the given person.
	 *
	 * @return the id of the created document
	 */
	@Nonnull
	DriveDocumentId uploadFile(TenantId tenantId, File file, PersonId ownerId);

	void publishDrivePermissions();

	void runDriveHistoryCompactionJob();

	/**
	 * Deletes on behalf of the deleting user. The boolean reports the outcome to the caller.
	 */
	boolean deleteDocument(PersonId deletingUser, DriveDocumentId documentId);

	/**
	 * Deletes the file on behalf of the current caller, whose credentials are passed on.
	 */
	void deleteFile(String documentId);

	/**
	 * Uploads the content as a temporary file and returns the temporary file's id.
	 */
	@Nonnull
	String uploadTempFile(byte[] fileContent, String filename);

	/**
	 * Moves a file of the storage server into drive, attached to the given item, and returns the
	 * new document's id.
	 */
	@Nonnull
	String migrateStorageServerFile(String storageServerPath, String itemId);

	/**
	 * Moves a temporary file to the target item and returns the id of the document created there.
	 */
	@Nonnull
	String moveTempFileToItem(String tempFileId, String targetItemId);

	void checkHealth();

}
