/*
 * Sets entity parents from LDAP import data and retries entities whose new parents would form a
 * cycle. process extracts each model's parent ids once into a multimap. importEntityParents then
 * compares them with the stored links through checkParents and writes changed ones through
 * updateEntityParents. Models rejected as cyclic are retried in later runs, because a parent
 * change made earlier can remove the cycle. At the end, update events are queued for every entity
 * whose links were written, and the models still rejected are logged.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;

import de.braretix.onx.container.business.EntityReadWriteDataService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.events.EntityParentsChangedEvent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.events.EntityParentUpdateEvent;
import de.braretix.onx.events.EntityUpdateEvent;
import de.braretix.onx.migration.business.EntityParentImportPostProcessor;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.shared.server.model.EntityImportModel;
import de.braretix.onx.migration.shared.server.model.LDAPEntityImportModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Post processor, that imports entity parents. Summarize: this class takes a list of import models, that
 * contain information about the new parents and updates them.
 * <p>
 * It collects infos of import models who are updated successfully. It may occur that some import
 * models fail to be updated, e.g. because of a "cycle between entity-entity-relation", if someone tries
 * to assign a parent to an entity, which already contains this entity as parent.
 * <p>
 * Import models that failed are imported again as long as the previous run updated at least one import
 * model, limited by a maximum number of runs. Import models that could not be imported successfully
 * after that are logged as warning.
 */
public class EntityParentImportPostProcessorImpl implements EntityParentImportPostProcessor
{

	/**
	 * Writes to the same log as PersonImportService, so parent import messages appear alongside
	 * the person import output.
	 */
	@Nonnull
	private static final Logger IMPORT_LOG = PersonImportService.IMPORT_LOG;

	/**
     * trigger re-import this many times. If after this time there are import models left, they can not been imported.
     */
    private static final int MAX_IMPORT_RETRY_TIMES = 3;

    @Autowired
    private EntityReadWriteDataService _entityReadWriteDataService;

	@Autowired
	private EntityService _entityService;

	/**
	 * Must be set through the setter before process runs, because determineParents calls it for
	 * every model to read parent ids from its LDAP attributes.
	 */
	@Nonnull
    private LDAPValueExtractor<EntityId> _parentIdsValueExtractor;

    public void setParentIdsValueExtractor(@Nonnull final LDAPValueExtractor<EntityId> parentIdsValueExtractor) {
        _parentIdsValueExtractor = parentIdsValueExtractor;
    }

    @Override
	public void init()
	{
	}
	
	@Override
	public void shutdown()
	{
	}


	@Override
    public void process(@Nonnull final List<? extends LDAPEntityImportModel<String>> importModels, @Nonnull ImportUpdateEventCollector updateEventCollector) {
        IMPORT_LOG.info("Start importing entity parents");

		final List<LDAPEntityImportModel<String>> allSuccessfullyImportModels = new ArrayList<>(importModels.size());

		// Built once from all models and reused by every retry run, so attributes are not read
		// again.
		final ImmutableSetMultimap<EntityId, EntityId> parents = determineParents(importModels);

		ImportResult importResult = importEntityParents(importModels, parents, updateEventCollector);
		allSuccessfullyImportModels.addAll(importResult.getImportedModels());

		// Counting the first run, at most MAX_IMPORT_RETRY_TIMES runs happen: with 3, i takes 1
		// and 2, so there are two retries. A retry happens only while models are still rejected
		// and the previous run wrote at least one entity, since a run without writes leaves the
		// links unchanged. Example: A's stored parent is B, and the import gives B the parent A
		// and gives A no parents. If B comes first it is rejected, A's update drops B, and the
		// retry accepts B.
		for (int i = 1; i < MAX_IMPORT_RETRY_TIMES  && !importResult.getInvalidImports().isEmpty() && !importResult.getImportedModels().isEmpty(); i++) {
			importResult = importEntityParents(importResult.getInvalidImports(), parents, updateEventCollector);
			allSuccessfullyImportModels.addAll(importResult.getImportedModels());
		}

		// The set collapses repeated entity ids, so each entity gets one event of each kind.
		// Models with unchanged parents are not in the list and get no events here.
		final ImmutableSet<EntityId> entitiesToUpdate = ImmutableSet.copyOf(Iterables.transform(allSuccessfullyImportModels, EntityImportModel.TO_ENTITY_ID));
        updateEventCollector.addUpdateEvents(Iterables.transform(entitiesToUpdate, EntityUpdateEvent.FROM_ENTITY_ID));
        updateEventCollector.addUpdateEvents(Iterables.transform(entitiesToUpdate, EntityParentUpdateEvent.TO_ENTITY_PARENT_UPDATE_EVENT));

        IMPORT_LOG.info("The following entity parents have been imported successfully:\n{}", createLogOutput(allSuccessfullyImportModels));

		// Holds only the last run's rejections, which are the models still rejected after all
		// retries. Models whose write threw are not in it.
		final List<LDAPEntityImportModel<String>> invalid = importResult.getInvalidImports();
		if (!invalid.isEmpty()) {
            IMPORT_LOG.warn("Failed to import parents for following entities because defined parents cause recursions:\n{}", createLogOutput(invalid));
        }

        IMPORT_LOG.info("Importing entity parents done");
    }

	/**
	 * Maps each model's entity id to the parent ids extracted from its attributes. A model without
	 * parent ids adds no entry, so a later lookup for its entity yields an empty set.
	 */
	@Nonnull
	private ImmutableSetMultimap<EntityId, EntityId> determineParents(@Nonnull final List<? extends LDAPEntityImportModel<String>> importModels)
	{
		final ImmutableSetMultimap.Builder<EntityId, EntityId> builder = ImmutableSetMultimap.builder();

		for (final LDAPEntityImportModel<String> importModel : importModels) {
			final ImmutableSet<EntityId> parentIds = _parentIdsValueExtractor.getValues(importModel.getAttributes());
			builder.putAll(importModel.getEntity().getEntityId(), parentIds);
		}

		return builder.build();
	}

    private String createLogOutput(@Nonnull final List<LDAPEntityImportModel<String>> importModels) {

        final StringBuilder sb = new StringBuilder();
        for (final LDAPEntityImportModel<String> importModel : importModels) {
			sb.append("Entity (").append(importModel.getExternalId()).append(") with entity id: ").append(importModel.getEntity().getEntityId()).append("\n");
        }

        return sb.toString();
    }

    @Nonnull
	private ImportResult importEntityParents(@Nonnull final List<? extends LDAPEntityImportModel<String>> importModels, @Nonnull final ImmutableSetMultimap<EntityId, EntityId> parents, @Nonnull ImportUpdateEventCollector updateEventCollector)
	{
		final List<LDAPEntityImportModel<String>> invalidImports = new ArrayList<>(importModels.size());
		final List<LDAPEntityImportModel<String>> successfullyImports = new ArrayList<>(importModels.size());

		for (final LDAPEntityImportModel<String> importModel : importModels) {
			final String externalId = importModel.getExternalId();
			// Skipped models are neither counted as imported nor rejected, so they are never
			// retried. The same holds for a missing stored entity below.
			if (externalId == null) {
				IMPORT_LOG.error("Import model without Id. Illegal State. ImportModel will be skipped");
				continue;
			}

			EntityId entityId = importModel.getEntity().getEntityId();
			DBEntity entity = _entityService.getById(entityId);
			if (entity == null) {
				IMPORT_LOG.warn("No entity found for import model with externalId " + importModel.getExternalId() + " and entityId " + entityId + ". Parents will not imported for this entity.");
				continue;
			}

			// An entity without entries gets an empty set, which checkParents treats as removing
			// all stored parents.
			ImmutableSet<EntityId> newParents = parents.get(entityId);

			switch (checkParents(entity, newParents)) {

				// Unchanged parents count neither as success nor as rejection, so the entity gets
				// no update events.
				case NO_NEED_TO_UDATE:
					// do nothing
					break;

				case INVALID_FOR_UPDATE:
					invalidImports.add(importModel);
					break;

				case VALID_FOR_UPDATE:
					final boolean success = updateEntityParents(externalId, entity, newParents, updateEventCollector);
					if (success) {
						successfullyImports.add(importModel);
					}
					break;
			}
		}

		return new ImportResult(invalidImports, successfullyImports);
	}

	private boolean updateEntityParents(@Nonnull final String externalId, @Nonnull final DBEntity entity, @Nonnull final ImmutableSet<EntityId> newParents, ImportUpdateEventCollector updateEventCollector)
	{
		try {
			final List<DBEntityLink> parents = new ArrayList<>(newParents.size());
			for (final EntityId parentId : newParents) {
				parents.add(new DBEntityLink(parentId, false, false));
			}
			// The link list is built from newParents alone before the entity is saved.
			entity.setLinkedEntities(parents);
			_entityReadWriteDataService.updateEntity(entity);
            // The second argument is true only when the entity keeps at least one parent after the
            // update.
            updateEventCollector.add(new EntityParentsChangedEvent(entity.getId(), !newParents.isEmpty(), false, false));
			return true;
		}
		catch (final RuntimeException e) {
			IMPORT_LOG.error("Couldn't update parents of entity with entityId:" + entity.getId() + " and externalId " + externalId, e);
		}
		return false;
	}
	
	@Override
	public ParentCheckStatus checkParents(final DBEntity entity, final Set<EntityId> newParents)
	{
		final Set<EntityId> oldParents = entity.getLinkedEntityIds();
		
		// Equal size plus containment means the same set, e.g. old {B, C} and new {C, B}, so
		// nothing needs to be written.
		if (newParents.size() == oldParents.size() && newParents.containsAll(oldParents)) {
			return ParentCheckStatus.NO_NEED_TO_UDATE;
		}
		
		final Set<EntityId> newAddedParents = new HashSet<>(newParents);
		newAddedParents.removeAll(oldParents);
		
		// If the import only drops parents, e.g. old {B, C} and new {B}, no cycle can arise and
		// the search is skipped.
		if (newAddedParents.isEmpty()) {
			return ParentCheckStatus.VALID_FOR_UPDATE;
		}
		
		final RecursionCheckSearchPredicates recursionCheckSearchPredicates = new RecursionCheckSearchPredicates(entity.getId());
		// Every new parent is searched, including ones linked before. Example: entity A with new
		// parents {B, C} is rejected if A is found among C's parents.
		for (final EntityId newParentEntityId : newParents) {
			if (_entityService.searchParents(newParentEntityId, recursionCheckSearchPredicates).hasNext()) {
				return ParentCheckStatus.INVALID_FOR_UPDATE;
			}
		}
		return ParentCheckStatus.VALID_FOR_UPDATE;
	}

	/**
	 * Finds the own entity among the parents of a new parent, which would cause a cycle.
	 */
	private static final class RecursionCheckSearchPredicates implements EntityService.SearchPredicates
	{

		private final EntityId _ownEntityId;
		
		private RecursionCheckSearchPredicates(@Nonnull final EntityId ownEntityId)
		{
			_ownEntityId = ownEntityId;
		}
		
		/**
		 * A hit is the entity whose parents are being checked.
		 */
		@Override
		public boolean isResult(final DBEntity e, final int depth, final EntityId childBefore)
		{
			return _ownEntityId.equals(e.getId());
		}

		/**
		 * The search does not expand past the own entity, so it stops at the hit instead of
		 * following its parents further.
		 */
		@Override
		public boolean expand(final DBEntity e, final int depth, final EntityId childBefore)
		{
			return !_ownEntityId.equals(e.getId());
		}
	}

	/**
	 * Outcome of one run: the models rejected as cyclic, which feed the next retry, and the models
	 * whose parents were written.
	 */
	private static class ImportResult {

		/**
		 * Import models that could not been imported successfully. Maybe it's worth to try it a second time.
		 */
		private final List<LDAPEntityImportModel<String>> _invalidImports;

		/**
		 * Import models that have been imported successfully.
		 */
		private final List<LDAPEntityImportModel<String>> _importedModels;

		public ImportResult(@Nonnull final List<LDAPEntityImportModel<String>> invalidImports, @Nonnull final List<LDAPEntityImportModel<String>> importedModels)
		{
			_invalidImports = invalidImports;
			_importedModels = importedModels;
		}

		public List<LDAPEntityImportModel<String>> getInvalidImports()
		{
			return _invalidImports;
		}

		public List<LDAPEntityImportModel<String>> getImportedModels()
		{
			return _importedModels;
		}
	}
}
