/*
 * After a person import, uploads documents from a configured directory into one entity per person.
 * For each imported person, an external id replaces the {ID} placeholder in both a wildcard file
 * pattern and an entity name pattern. Matching files are sent to the drive connector under the
 * entity found by that name and type, or under a newly created one when none exists and creation
 * is enabled. Successfully uploaded files can then be moved to a target directory. The setters
 * must configure directory, patterns and type before process is called, and a failure for one
 * person is logged without stopping the rest.
 */
package de.braretix.onx.migration.business.impl;

import static de.braretix.onx.migration.business.PersonImportService.IMPORT_LOG;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.authorization.business.EverythingAllowedAuthorizationCheckContextWithUserId;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.util.FileUtils;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.drive.business.model.DriveChangePurpose;
import de.braretix.onx.events.EntityUpdateEvent;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.shared.server.model.GenericPersonImportModel;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModelVisitor;
import de.braretix.toolbox.clock.Clock;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class ProfileDocumentUploadPostProcessor implements ImportPostProcessor<PersonImportModel<?>> {
	/**
	 * Regex for the literal placeholder "{ID}"; the braces are escaped because replaceAll treats
	 * its first argument as a regular expression.
	 */
	public static final String ID_PARAM_PATTERN = "\\{ID\\}";

	private final EntityService _entityService;
	private final Clock _clock;
	private final DriveInternalApiConnector _driveInternalApiConnector;
	/**
	 * The supplier is read once, here, so every entity this instance creates uses the same tenant.
	 */
	private final TenantId _tenantId;

	/**
	 * Trimmed pattern containing {ID}; for example "{ID}_*.pdf" with external id 4711 lists files
	 * such as "4711_cv.pdf".
	 */
	private String _fileFilterPattern;
	private String _entityNamePattern;
	private File _directory;
	private EntityType _entityType;
	private boolean _createEntity = true;
	/**
	 * When null, created entities get no parent link.
	 */
	private EntityId _parentEntityId;
	private boolean _moveUploadedFile = true;
	private File _moveUploadedFileTargetDir;

	@ParametersAreNonnullByDefault
	@Autowired
	public ProfileDocumentUploadPostProcessor(final EntityService entityService,
			final Clock clock,
			final DriveInternalApiConnector driveInternalApiConnector,
			@Qualifier("importTenantIdSupplier") final Supplier<TenantId> importTenantIdSupplier) {
		_entityService = entityService;
		_clock = clock;
		_driveInternalApiConnector = driveInternalApiConnector;
		_tenantId = importTenantIdSupplier.get();
	}

	public void setFileFilterPattern(@Nonnull final String fileFilterPattern) {
		_fileFilterPattern = StringUtils.trimToEmpty(fileFilterPattern);
	}

	public void setEntityNamePattern(@Nonnull final String entityNamePattern) {
		_entityNamePattern = StringUtils.trimToEmpty(entityNamePattern);
	}

	public void setDirectory(@Nonnull final File directory) {
		_directory = directory;
	}

	public void setEntityType(@Nonnull final String entityType) {
		_entityType = EntityType.valueOf(entityType);
	}

	public void setCreateEntity(final boolean createEntity) {
		_createEntity = createEntity;
	}

	public void setParentEntityId(@Nullable final Long parentEntityId) {
		_parentEntityId = EntityId.valueOf(parentEntityId);
	}

	public void setMoveUploadedFile(final boolean moveUploadedFile) {
		_moveUploadedFile = moveUploadedFile;
	}

	public void setMoveUploadedFileTargetDir(@Nonnull final File movedUploadedFileDir) {
		_moveUploadedFileTargetDir = movedUploadedFileDir;
	}

	@Override
	public void process(final List<? extends PersonImportModel<?>> importModel,
			final ImportUpdateEventCollector importUpdateEventCollector) {
		final File dir = _directory;

		// An unreadable directory aborts the whole run before any person is touched, because every
		// person's files are listed from it.
		if (!dir.exists() || !dir.isDirectory() || !dir.canRead()) {
			IMPORT_LOG.error("Directory {} is not accessible. Aborting import",
					dir.getName());
			return;
		}

		IMPORT_LOG.info("Starting to import profile documents ...");

		// Each person is handled on its own; service, DAO and other runtime errors are logged with
		// the model's external id and the loop continues.
		for (final PersonImportModel<?> personImportModel : importModel) {
			try {
				processSingleModel(personImportModel, importUpdateEventCollector);
			} catch (final ServiceException ex) {
				IMPORT_LOG.error("Service error occured while importing person "
						+ personImportModel.getExternalId(), ex);
			} catch (final DAOException ex) {
				IMPORT_LOG.error("DAO error occured while importing person "
						+ personImportModel.getExternalId(), ex);
			} catch (final RuntimeException ex) { // NOPMD
				IMPORT_LOG.error("General error occured while importing person "
						+ personImportModel.getExternalId(), ex);
			}
		}

		IMPORT_LOG.info("Finished to import profile documents");
	}

	@ParametersAreNonnullByDefault
	private void processSingleModel(final PersonImportModel<?> importedPerson,
			final ImportUpdateEventCollector importUpdateEventCollector) {
		final PersonId personId = importedPerson.getPerson().getId();
		// The visitor picks the id used for file and entity names; for LDAP models it is the id
		// without its domain part.
		final String externalId = importedPerson.accept(GetExternalIdVisitor.INSTANCE);

		if (externalId == null) {
			IMPORT_LOG.error("No external id provided. Aborting document import for "
					+ personId);
			return;
		}

		final FilenameFilter fileNameFilter = createFilenameFilter(externalId);

		// listFiles returns null on an I/O error, and that case is treated the same as finding no
		// matching files.
		final File[] filesForUpload = _directory.listFiles(fileNameFilter);
		if (filesForUpload == null || filesForUpload.length == 0) {
			IMPORT_LOG.info("No documents found for person {}", personId);
			return;
		}

		// The lookup happens only after files were found, so no entity is ever created for a
		// person without documents.
		EntityId docParentId = getDocumentParentId(externalId);
		if (docParentId == null) {
			if (!_createEntity) {
				IMPORT_LOG.error("Could neither find nor create document parent id "
						+ "for uploading documents for person {}", externalId);
				return;
			}

			docParentId = createEntity(personId, externalId,
					importUpdateEventCollector);
		}

		// A failed upload is logged and the remaining files are still tried; because moveFile sits
		// inside the try after replaceFile, only uploaded files are moved.
		for (final File file : filesForUpload) {
			try {
				_driveInternalApiConnector.replaceFile(docParentId,
						file,
						personId,
						DriveChangePurpose.IMPORT);
				moveFile(file);
			} catch (final ServiceException ex) {
				IMPORT_LOG.warn("Unable to upload file " + file +
						" for Person " + personId +
						" into Rootfolder of " + docParentId,
						ex);
			}
		}
	}

	@Nonnull
	@ParametersAreNonnullByDefault
	private EntityId createEntity(final PersonId personId, final String externalId,
			final ImportUpdateEventCollector importUpdateEventCollector) {
		final String name = createEntityName(externalId);

		IMPORT_LOG.info("Starting to create new entity with name {}, type {} and "
				+ "parent id {} for person id {} with external id {}",
				name,
				_entityType,
				_parentEntityId,
				personId,
				externalId);

		final DBEntity entity = new DBEntity();

		// The parent link is added only when a parent id was configured.
		if (_parentEntityId != null) {
			final DBEntityLink parent = new DBEntityLink();
			parent.setLinkedEntityId(_parentEntityId);
			entity.setLinkedEntities(ImmutableList.of(parent));
		}

		entity.setName(name);
		entity.setType(_entityType);

		// Created under an everything-allowed authorization context bound to the imported person
		// and the import tenant, so the person's own rights are not checked.
		final EntityId id = _entityService.createEntity(
				entity, null, null, ImmutableList.of(),
				new EverythingAllowedAuthorizationCheckContextWithUserId(
						personId,
						_tenantId,
						"de"),
				false);

		// Only newly created entities produce an update event; entities that were found by name do
		// not.
		importUpdateEventCollector.add(new EntityUpdateEvent(id));

		return id;
	}

	private void moveFile(@Nonnull final File file) {
		final File targetDir = _moveUploadedFileTargetDir;

		// Moving needs both the flag and a target directory; with the flag true but no directory
		// the file stays in place.
		if (!_moveUploadedFile || targetDir == null) {
			IMPORT_LOG.info("File moval not activated. Not moving " + file.getName());
			return;
		}

		try {
			// A failed move is only logged, so the file stays in the source directory and matches
			// again on the next run.
			FileUtils.moveFileToDir(file, targetDir, true, _clock::now);
			IMPORT_LOG.info("Successfully moved file {} to dir {}",
					file.getName(),
					targetDir.getAbsolutePath());
		} catch (final IOException ex) {
			IMPORT_LOG.error("Could not move file " + file.getName(), ex);
		}
	}

	@CheckForNull
	private EntityId getDocumentParentId(final String externalId) {
		// Builds the name exactly as createEntity does, which lets a later run find and reuse an
		// entity that an earlier run created.
		final String entityName = createEntityName(externalId);
		return _entityService.getIdByNameAndType(entityName, _entityType);
	}

	@Nonnull
	private FilenameFilter createFilenameFilter(final String externalId) {
		// quoteReplacement keeps characters such as $ or \ in the id literal; otherwise "a$1"
		// would be read as a group reference. Unlike the entity name, the id is not trimmed here.
		final String fileFilter = _fileFilterPattern.replaceAll(ID_PARAM_PATTERN,
				Matcher.quoteReplacement(externalId));

		// The result is a wildcard pattern, so * and ? act as wildcards wherever they occur,
		// including inside the external id.
		return new WildcardFileFilter(fileFilter);
	}

	@Nonnull
	@VisibleForTesting
	public String createEntityName(final String externalId) {
		// Every {ID} is replaced by the trimmed id; for example the pattern "Docs {ID}" with id "
		// 4711 " gives "Docs 4711".
		return _entityNamePattern.replaceAll(ID_PARAM_PATTERN,
				Matcher.quoteReplacement(StringUtils.trimToEmpty(externalId)));
	}

	/**
	 * A stateless singleton visitor that returns each model type's external id, using the
	 * domain-less form for LDAP.
	 */
	private static enum GetExternalIdVisitor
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
