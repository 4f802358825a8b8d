/*
 * Starts a review process for stored entities that the import source no longer contains.
 * removeEntities walks each imported entity type. For each type, initReviewTriggerHelper decides
 * whether reviews can be started, and getEntityIdsToCheck collects the newest versions of
 * non-archived entities. Ids the import source no longer reports go to handleDeletedEntity, which
 * stages a version for review. doImport wraps the run and turns a failure into a failed-import
 * count and a notification mail.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.EverythingAllowedAuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityReadDataService;
import de.braretix.onx.container.business.EntityVersionImportService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionReleaseClientModel;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.EntityImportInformationService;
import de.braretix.onx.migration.business.EntityImportReviewHelper;
import de.braretix.onx.migration.business.EntityImportService;
import de.braretix.onx.migration.business.EntityRemovalService;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.toolbox.clock.Clock;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

@ParametersAreNonnullByDefault
public class EntityRemovalServiceImpl implements EntityRemovalService
{

	@Autowired
	private Settings _settings;

    @Autowired
	private I18nService _i18nService;

	@Autowired
	private EntityVersionImportService _entityVersionService;

	@Autowired
	private EntityReadDataService _entityReadDataService;
 
	@Autowired
	private EntityConfigService _entityConfigService;

	@Autowired
	private PersonReadDataService _personReadDataService;

	@Autowired
	private EntityImportInformationService _entityImportInformationService;

    @Autowired
    private Clock _clock;

    @Autowired
    private ImportResultMailService _mailService;

    @Autowired
    @Qualifier("importTenantIdSupplier")
    private Supplier<TenantId> _importTenantIdSupplier;

	/**
	 * Passed to the review helper. It stays null until setEntityVersionAuthor is called, and while
	 * null no review is started for any type.
	 */
	private PersonId _entityVersionAuthor;
	/**
	 * Starts empty, which likewise disables reviews until setReviewers supplies at least one id.
	 */
	private ImmutableList<PersonId> _reviewers = ImmutableList.of();

	public void setEntityVersionAuthor(final long entityVersionAuthor)
	{
		_entityVersionAuthor = new PersonId(entityVersionAuthor);
	}

	public void setReviewers(final List<Long> reviewers) {
		// Each long is converted with PersonId.FROM_LONG into an immutable copy, so later changes
		// to the passed list have no effect.
		_reviewers = ImmutableList.copyOf(Iterables.transform(reviewers, PersonId.FROM_LONG));
	}

	@Override
	public void removeEntities() throws ImportException
    {
		EntityImportService.IMPORT_LOG.info("****** ENTITY REMOVAL PROCESS STARTED *********");

		// One try covers all types, so an exception escaping checkAndRemoveEntitiesOfType for one
		// type stops the types after it.
		try {
			final Set<EntityType> importedEntityTypes = _entityImportInformationService.getImportedEntityTypes();
			for (final EntityType entityType : importedEntityTypes) {
				checkAndRemoveEntitiesOfType(entityType);
			}
		}
		catch (final ImportException e) {
			EntityImportService.IMPORT_LOG.error("Error while fetching entity information from import source", e);
			throw e;
		}
		catch (final RuntimeException e) {
            EntityImportService.IMPORT_LOG.error("Unexpected error while processing removed entities", e);
            throw new ImportException("Unexpected error while processing removed entities", e);
		}
		finally {
			EntityImportService.IMPORT_LOG.info("****** ENTITY REMOVAL PROCESS FINISHED *********");
		}
    }

	private void checkAndRemoveEntitiesOfType(@Nonnull final EntityType entityType) throws ImportException
	{
		final EntityImportReviewHelper helper = initReviewTriggerHelper(entityType);
		// A disabled helper skips the whole type. The reason was already logged by
		// initReviewTriggerHelper.
		if (!helper.isReviewTriggerEnabled()) {
			EntityImportService.IMPORT_LOG.error("Release process cannot be started for entity type " + entityType + ". Please check release process configuration.");
			return;
		}

		final ImmutableMap<EntityId, EntityVersion> entityIdsToCheck = getEntityIdsToCheck(entityType, helper);

		EntityImportService.IMPORT_LOG.info("Number of non-archived entities of imported type to check for removal: " + entityIdsToCheck.size());
		final Set<EntityId> foundEntityIds = _entityImportInformationService.findEntitiesInImportSource(entityIdsToCheck.keySet());

		// A mutable copy is needed because the key set of an ImmutableMap cannot be changed.
		// Example: checked {1, 2, 3} and found {2} leave {1, 3} to handle.
		final Set<EntityId> entityIdsNotFoundInImportSource = Sets.newHashSet(entityIdsToCheck.keySet());
		entityIdsNotFoundInImportSource.removeAll(foundEntityIds);

		EntityImportService.IMPORT_LOG.info("Number of entities not found in import source: " + entityIdsNotFoundInImportSource.size());
		for (final EntityId entityId : entityIdsNotFoundInImportSource) {
			final EntityVersion entityVersion = entityIdsToCheck.get(entityId);
			// Entities already under review are skipped, so no second review is staged for them.
			if (helper.isEntityInReview(entityVersion)) {
				EntityImportService.IMPORT_LOG.error("Failed to handle entity removed from import source with id " + entityId + ": review process already in progress");
				continue;
			}
			// Failures are caught per entity, so one failing entity does not stop the others of
			// the same type.
			try {
				handleDeletedEntity(entityId, entityVersion, entityType, helper);
			}
			catch (final RuntimeException e) {
				EntityImportService.IMPORT_LOG.error("Failed to handle entity removed from import source with id " + entityId, e);
			}
		}
	}

	@Nonnull
	private ImmutableMap<EntityId, EntityVersion> getEntityIdsToCheck(final EntityType entityType, final EntityImportReviewHelper helper)
	{
		final ImmutableSetMultimap<EntityType, EntityId> idsByTypes = _entityReadDataService.getIdsByTypes(ImmutableSet.of(entityType));
		// All entities of the type are read, then only those whose newest version the helper does
		// not consider archived are kept for checking.
		final ImmutableMap<EntityId, EntityVersion> entityVersions = _entityVersionService.getNewestVersion(ImmutableSet.copyOf(idsByTypes.values()));
		final ImmutableMap.Builder<EntityId, EntityVersion> entityVersionsNotArchived = ImmutableMap.builder();
		for (final EntityVersion entityVersion : entityVersions.values()) {
			if (!helper.isEntityArchived(entityVersion)) {
				entityVersionsNotArchived.put(entityVersion.getEntityId(), entityVersion);
			}
		}
		return entityVersionsNotArchived.build();
	}

	private void handleDeletedEntity(final EntityId entityId, final EntityVersion currentVersion, final EntityType entityType, final EntityImportReviewHelper helper)
	{
		final EntityVersionReleaseClientModel data = helper.createVersionReleaseModel(entityType, currentVersion);
		// Staging runs with an everything-allowed context acting as the current version's author,
		// in the import tenant and default language.
		final AuthorizationCheckContextWithUserId auth = new EverythingAllowedAuthorizationCheckContextWithUserId(currentVersion.getAuthorId(), _importTenantIdSupplier.get(), _settings.defaultLanguage());
		final EntityVersion stagedVersion = _entityVersionService.stageVersionForReview(data, auth, false);
		EntityImportService.IMPORT_LOG.info("started release process for removed entity with id " + entityId + ", version " + stagedVersion.toString());
	}

	@Nonnull
	private EntityImportReviewHelper initReviewTriggerHelper(final EntityType entityType)
	{
		// Messages are resolved in the default language before any check, even when the helper
		// ends up disabled.
		final EntityVersionConstants entityVersionConstants = _i18nService.createProxy(EntityVersionConstants.class, _settings.defaultLanguage());
		final String changeMessage = entityVersionConstants.changeMessageByImportRemoval();
		final String commentForReviewer = entityVersionConstants.commentForReviewerByImportRemoval();

		// The conditions are checked in order: release process not mandatory, no author set,
		// author not found, no reviewers. Any unmet condition returns the DISABLED helper.
		if (!_entityConfigService.releaseProcessMandatory(entityType)) {
			EntityImportService.IMPORT_LOG.info("Release process is not activated for imported type " + entityType + ".");
			return EntityImportReviewHelper.DISABLED;
		}

		if (_entityVersionAuthor == null) {
			EntityImportService.IMPORT_LOG.error("No version author provided. No releases process will be triggered.");
			return EntityImportReviewHelper.DISABLED;
		}

		final DBPerson versionAuthor = _personReadDataService.getPersonById(_entityVersionAuthor);
		if (versionAuthor == null) {
			EntityImportService.IMPORT_LOG.error("The provided version author ("+ _entityVersionAuthor +") does not exist. No releases process will be triggered.");
			return EntityImportReviewHelper.DISABLED;
		}

		if (_reviewers == null || _reviewers.isEmpty())
		{
			EntityImportService.IMPORT_LOG.error("No reviewers provided. No releases process will be triggered.");
			return EntityImportReviewHelper.DISABLED;
		}

		// The helper gets the author, reviewers and texts, plus an accessor that delegates
		// last-public-version lookups to the version service.
		return new EntityImportReviewHelperImpl(_entityVersionAuthor, _reviewers, commentForReviewer, changeMessage, _entityConfigService, new EntityImportReviewHelper.EntityVersionAccess() {
			@Override public EntityVersion getLastPublicVersionBefore(final EntityVersionId versionBefore)
			{
				return _entityVersionService.getLastPublicVersionBefore(versionBefore);
			}
		}, _clock);
	}

	@Override
    public ImportStatistics doImport(final ImportSettings importSettings) {
        // Statistics start at the current clock time, and only a failure is recorded. Runtime
        // failures arrive here already wrapped as ImportException by removeEntities.
        ImportStatistics statistics = new ImportStatistics(_clock.now());

        try {
            removeEntities();
        } catch (ImportException e) {
            statistics.incFailedImports();
            _mailService.notifyImportFailed(e.getMessage());
        }

        return statistics;
    }
}
