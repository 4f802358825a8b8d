/*
 * After a person import, uploads one profile image per person from a configured directory. For
 * each person it looks for a file named after the external id with a png, gif, jpeg or jpg
 * extension, ignoring case. It uploads the first match to the storage server under a random name
 * and sets that name on the person. It then deletes the person's previous image and optionally
 * moves the source file away. With override disabled, a person who already has an image is skipped
 * before the directory is searched.
 */
package de.braretix.onx.migration.business.impl;

import static de.braretix.onx.migration.business.PersonImportService.IMPORT_LOG;

import com.ellebex.toro.common.shared.server.storage.SaveImageResult;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.common.shared.server.storage.URLImageFile;
import com.ellebex.toro.common.shared.util.ImageType;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.util.FileUtils;
import de.braretix.onx.common.shared.server.util.StorageServerUtil;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.shared.server.model.GenericPersonImportModel;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModelVisitor;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.toolbox.clock.Clock;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.springframework.beans.factory.annotation.Autowired;

@ParametersAreNonnullByDefault
public class ProfileImageImportPostProcessor
		implements ImportPostProcessor<PersonImportModel<?>> {
	private final StorageServerHelper _storageServerHelper;
	private final PersonService _personService;
	private final Clock _clock;

	private File _imageDirectory;
	/**
	 * By default existing images are replaced and source files stay where they are.
	 */
	private boolean _allowOverride = true;
	private boolean _moveUploadedFile = false;
	private File _moveUploadedFileTargetDir;

	@Autowired
	public ProfileImageImportPostProcessor(
			final StorageServerHelper storageServerHelper,
			final PersonService personService,
			final Clock clock) {
		_storageServerHelper = storageServerHelper;
		_personService = personService;
		_clock = clock;
	}

	public void setImageDirectory(@Nonnull final File imageDirectory) {
		_imageDirectory = imageDirectory;
	}

	public void setAllowOverride(final boolean allowOverride) {
		_allowOverride = allowOverride;
	}

	public void setMoveUploadedFile(final boolean moveUploadedFile) {
		_moveUploadedFile = moveUploadedFile;
	}

	public void setMoveUploadedFileTargetDir(
			@Nonnull final File moveUploadedFileTargetDir) {
		_moveUploadedFileTargetDir = moveUploadedFileTargetDir;
	}

	@Nonnull
	@VisibleForTesting
	public File getMoveUploadedFileTargetDir() {
		return _moveUploadedFileTargetDir;
	}

	@Override
	public void process(final List<? extends PersonImportModel<?>> importedPerson,
			final ImportUpdateEventCollector importUpdateEventCollector) {
		final File dir = _imageDirectory;

		// An unreadable directory aborts the run for all persons.
		if (!dir.exists() || !dir.isDirectory() || !dir.canRead()) {
			IMPORT_LOG.error("Directory {} is not accessible. Aborting import",
					dir.getName());
			return;
		}

		// Only runtime exceptions are caught per person, so one bad record does not stop the
		// others.
		for (final PersonImportModel<?> personImportModel : importedPerson) {
			try {
				processSingleModel(personImportModel);
			} catch (final RuntimeException ex) {
				IMPORT_LOG.error("Could not upload profile image for " +
						personImportModel.getExternalId(),
						ex);
			}
		}
	}

	private void processSingleModel(final PersonImportModel<?> importedPerson) {
		final PersonId personId = importedPerson.getPerson().getId();
		final String externalId = importedPerson.accept(GetIdForProfileImageGenerationVisitor.INSTANCE);

		// The old image name is read before the upload so it can be deleted once the new one is in
		// place; null means the person has no image or was not found.
		final String oldImage = getExistingProfileImage(personId);
		if (oldImage != null && !_allowOverride) {
			IMPORT_LOG.info("A profile image exists for person {} and allow override "
					+ "is set to false. Skipping import of profile image.", personId);
			return;
		}

		// The cast selects the FileFilter overload of listFiles, because NameFileFilter implements
		// both filter interfaces. Matching ignores case, so "4711.JPG" matches for id 4711.
		final File[] foundProfileImages = _imageDirectory.listFiles((java.io.FileFilter) new NameFileFilter(Lists.newArrayList(
				externalId + ".png",
				externalId + ".gif",
				externalId + ".jpeg",
				externalId + ".jpg"),
				IOCase.INSENSITIVE));

		// A null listing or no match means there is nothing to import, and that is not logged.
		if (foundProfileImages == null || foundProfileImages.length <= 0) {
			return;
		}

		// With several matches, such as a png and a jpg, only the first array element is used, and
		// listFiles gives no order guarantee.
		final File importFilename = foundProfileImages[0];
		// The random name keeps the source extension with a leading dot; "4711.JPG" yields ".JPG".
		final String newFilename = StorageServerUtil.createRandomFilenameOfProfileImage(personId,
				"." + Files.getFileExtension(importFilename.getName()));

		// The person, the old image and the source file are changed only after a successful
		// upload. The old image is deleted only after the person already points to the new name.
		if (uploadProfileImage(personId, importFilename, newFilename)) {
			_personService.updateImage(personId, newFilename);

			if (oldImage != null) {
				_storageServerHelper.deleteFileOnStorageServerPermanently(
						ImageType.USER_IMAGE.getPath(),
						oldImage);
				IMPORT_LOG.info("Removed old image {} of person {}", oldImage, personId);
			}

			moveFile(importFilename);
		}
	}

	private void moveFile(final File file) {
		final File targetDir = _moveUploadedFileTargetDir;

		// Moving needs both the flag and a target directory.
		if (!_moveUploadedFile || targetDir == null) {
			IMPORT_LOG.info("File moval not activated. Not moving " + file.getName());
			return;
		}

		try {
			// A failed move is only logged, so the image is found and uploaded again on a later
			// run.
			FileUtils.moveFileToDir(file, targetDir, true, _clock::now);
			IMPORT_LOG.info("Successfully moved file {} to dir {}",
					file.getName(),
					targetDir.getAbsolutePath());
		} catch (final IOException ex) {
			IMPORT_LOG.error("Could not move file " + file.getName(), ex);
		}
	}

	@CheckForNull
	private String getExistingProfileImage(final PersonId personId) {
		final DBPerson dbPerson = _personService.getPersonById(personId);
		// A missing person is treated as having no image.
		return dbPerson != null ? dbPerson.getImage() : null;
	}

	private boolean uploadProfileImage(final PersonId personId,
			final File importFilename,
			final String newFilename) {
		try {
			IMPORT_LOG.info("Starting uploading profile image {} of person {} to {}",
					importFilename,
					personId,
					newFilename);

			// The local file is handed to the storage helper as a file URL string; toURL is what
			// can throw MalformedURLException.
			final URLImageFile imageFile = StorageServerUtil.createURLImageFile(importFilename.toURI()
					.toURL()
					.toString());
			// Stored under the user-image path in the helper's default image sizes.
			final SaveImageResult result = _storageServerHelper.saveFileOnStorageServer(
					imageFile,
					ImageType.USER_IMAGE.getPath(),
					newFilename,
					StorageServerHelper.DEFAULT_IMAGE_SIZES,
					true);

			// A result that is not ok returns false, so the caller leaves the person and the old
			// image untouched.
			if (!result.isOk()) {
				IMPORT_LOG.error("Error occured while uploading profile image {} of person {}: {}",
						importFilename,
						personId,
						result.getMessage());
				return false;
			}

			IMPORT_LOG.info("Successfully uploaded profile image {} of person {} to {}",
					importFilename,
					personId,
					newFilename);

			return true;
		} catch (final MalformedURLException ex) {
			IMPORT_LOG.error("Could not open profile image {} for person {}",
					new Object[] {importFilename, personId},
					ex);

			return false;
		}
	}

	/**
	 * Picks the id that image file names are matched against; for LDAP models it is the id without
	 * its domain part.
	 */
	private static enum GetIdForProfileImageGenerationVisitor
			implements PersonImportModelVisitor<String> {
		INSTANCE;

		@Override
		public String visitCSVPersonImportModel(final CSVPersonImportModel importModel) {
			return importModel.getExternalId();
		}

		@Override
		public String visitLDAPPersonImportModel(final LDAPPersonImportModel importModel) {
			return importModel.getExternalIdWithoutDomain();
		}

		@Override
		public String visitDatabasePersonImportModel(
				final DatabasePersonImportModel importModel) {
			return importModel.getExternalId();
		}

		@Override
		public String visitGenericPersonImportModel(
				final GenericPersonImportModel importModel) {
			return importModel.getExternalId();
		}
	}
}
