/*
 * Imports subscriptions for one chunk of imported persons. Entity-to-person pairs come from an
 * optional data provider, plus configured default entities that are each paired with every
 * imported person. These pairs are compared per entity with the subscriptions already stored for
 * those persons, and only the missing ones are written as SUBSCRIBED. In exclusive mode, stored
 * subscriptions of these persons that are absent from the import set are then switched to
 * UNSUBSCRIBED. Setters configure the provider, default ids, type filter and flags before process
 * runs, and every touched person and entity is reported to the update event collector at the end.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.migration.MigrationSettings;
import com.google.common.base.Functions;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.events.EntityUpdateEvent;
import de.braretix.onx.events.PersonUpdateEvent;
import de.braretix.onx.like.business.LikeReadDataService;
import de.braretix.onx.like.business.LikeWriteDataService;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionType;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.ImportProcessor;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.migration.shared.server.model.SubscriptionImportModel;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * {@link ImportPostProcessor} that imports the subscriptions to entities.
 */
abstract class SubscriptionImportPostProcessor<I extends PersonImportModel<?>>
    implements ImportPostProcessor<I>
{
	/**
	 * This adapter is used to provide additional subscription data for imported persons.
	 */
	interface SubscriptionImportDataProvider<J extends PersonImportModel<?>>
	    extends ImportProcessor.ImportDataProvider<J, SubscriptionImportModel>
	{
	}

	/**
	 * Loads the stored subscriptions of the imported persons once, at construction. It keeps them
	 * beside the same multimap the caller builds, so new and stale pairs for an entity are plain
	 * set differences between the two.
	 */
	@ParametersAreNonnullByDefault
	private final class ExistingSubscriptionsHandler
	{
		private final Multimap<EntityId, PersonId> _subscriptionsFromDB;
		private final SetMultimap<EntityId, PersonId> _subscriptionsToImport;

		private ExistingSubscriptionsHandler(ImmutableSet<PersonId> importedPersonIds,
		    SetMultimap<EntityId, PersonId> subscriptionsToImport)
		{
			_subscriptionsToImport = subscriptionsToImport;
			// The query uses the type filter and subscription type as they are when the handler is
			// built, once per call of importSubscriptions.
			_subscriptionsFromDB = _likeReadService.getSubscriptionsByEntityTypesAndPersonIds(
			    _entityTypesForSubscriptions, importedPersonIds, _subscriptionType);
		}

		@Nonnull
		public Set<PersonId> getNewSubscriptions(final EntityId entityId)
		{
			// Pairs in the import set but not stored. Example: import {A, B}, stored {B} gives
			// {A}; an entity with no import entries gives an empty set.
			return (Set<PersonId>) Sets.difference(_subscriptionsToImport.get(entityId), Sets.newHashSet(_subscriptionsFromDB.get(entityId)));
		}

		@Nonnull
		private Set<PersonId> getSubscriptionsToDelete(EntityId entityId)
		{
			// The reverse difference. Example: stored {B, C}, import {A, B} gives {C}. An entity
			// that has stored subscriptions but no import entries yields all of its stored
			// persons.
			return (Set<PersonId>) Sets.difference(Sets.newHashSet(_subscriptionsFromDB.get(entityId)), _subscriptionsToImport.get(entityId));
		}

		void handleNotImportedSubscriptions(Set<EntityId> entitiesToUpdate, Set<PersonId> personsToUpdate)
		{
			// Without the exclusive flag, stored subscriptions are never removed. The loop walks
			// entities found in the stored data, not in the import set, so it also reaches
			// entities the import never mentions.
			if (_exclusive)
			{
				for (EntityId entityId : _subscriptionsFromDB.keySet())
				{
					Set<PersonId> subscriptionsToDelete = getSubscriptionsToDelete(entityId);
					if (!CollectionUtils.isEmpty(subscriptionsToDelete))
					{
						// One write per entity, setting the stale pairs to UNSUBSCRIBED with the
						// DEFAULT type.
						_likeWriteService.setSubscriptionStateAndType(
								ImmutableSetMultimap.<EntityId, PersonId>builder().putAll(entityId, subscriptionsToDelete).build(),
								SubscriptionState.UNSUBSCRIBED, SubscriptionType.DEFAULT, true);
						// These are the same sets importSubscriptions filled, so an id touched by
						// both an addition and a removal still yields one event.
						personsToUpdate.addAll(subscriptionsToDelete);
						entitiesToUpdate.add(entityId);
					}
				}
			}
		}
	}

	private final LikeReadDataService _likeReadService;
	private final LikeWriteDataService _likeWriteService;
	private final EntityService _entityService;
	private final MigrationSettings _migrationSettings;
	private final SubscriptionType _subscriptionType;

	/**
	 * Kept as a field so process can detect, by identity, that no provider was ever set.
	 */
	private final SubscriptionImportDataProvider<I> _noopDataProvider = importedData -> ImmutableList.of();
	private SubscriptionImportDataProvider<I> _importDataProvider = _noopDataProvider;

	private ImmutableSet<EntityId> _defaultEntityIds = ImmutableSet.of();

	private ImmutableSet<EntityType> _entityTypesForSubscriptions = ImmutableSet.of();

	/**
	 * When true, the default entity ids from MigrationSettings for PASSIVE or RECOMMENDED
	 * subscriptions are added to the ones set here.
	 */
	private boolean _useMigrationSettingsDefaultEntityIds = true;

	private boolean _exclusive;

	@Autowired
	@ParametersAreNonnullByDefault
	protected SubscriptionImportPostProcessor(EntityService entityService, LikeReadDataService likeReadService, LikeWriteDataService likeWriteService,
	    MigrationSettings migrationSettings, SubscriptionType subscriptionType, final boolean exclusive)
	{
		_entityService = entityService;
		_likeReadService = likeReadService;
		_likeWriteService = likeWriteService;
		_migrationSettings = migrationSettings;
		_subscriptionType = subscriptionType;
		_exclusive = exclusive;
	}

	public void setImportDataProvider(@Nonnull SubscriptionImportDataProvider<I> importDataProvider)
	{
		_importDataProvider = importDataProvider;
	}

	public void setDefaultEntityId(@Nonnull Long id)
	{
		setDefaultEntityIds(ImmutableList.of(id));
	}

	public void setDefaultEntityIds(@Nonnull List<Long> ids)
	{
		// Replaces any earlier ids; duplicate longs collapse into one EntityId.
		_defaultEntityIds = FluentIterable.from(ids).transform(EntityId.FROM_LONG).toSet();
	}

	public void setEntityTypesForSubscriptions(@Nonnull List<String> entityTypesForSubscriptions)
	{
		// Names for which EntityType.FROM_NAME yields null are dropped. An empty result means
		// importSubscriptions accepts entities of every type.
		_entityTypesForSubscriptions =
		    ImmutableSet.copyOf(Iterables.filter(Lists.transform(entityTypesForSubscriptions, EntityType.FROM_NAME), Predicates.notNull()));
	}

	public void setExclusive(final boolean exclusive)
	{
		_exclusive = exclusive;
	}

	public void setUseMigrationSettingsDefaultEntityIds(final boolean useMigrationSettingsDefaultEntityIds)
	{
		_useMigrationSettingsDefaultEntityIds = useMigrationSettingsDefaultEntityIds;
	}

	@Override
	public void process(List<? extends I> importModels, ImportUpdateEventCollector importUpdateEventCollector)
	{
		ImmutableSet<EntityId> configuredDefaultEntities = getConfiguredDefaultEntities();
		// Not exclusive, no provider and no default entities means there is nothing to add and
		// nothing to remove, so the stored subscriptions are not even loaded.
		if (!_exclusive && _importDataProvider == _noopDataProvider && configuredDefaultEntities.isEmpty())
		{
			return;
		}

		SetMultimap<EntityId, PersonId> subscriptionsToImport = HashMultimap.create();
		try
		{
			// An ImportException from the provider skips the whole chunk; it is logged below and
			// nothing is written.
			Iterable<SubscriptionImportModel> importedSubscriptions = _importDataProvider.getAdditionalImportDataFor(importModels);
			for (SubscriptionImportModel subscription : importedSubscriptions)
			{
				subscriptionsToImport.putAll(subscription.getSubscriptions());
			}

			// Persons whose id maps to null are left out, so they get no default subscriptions and
			// their stored subscriptions are not loaded.
			ImmutableSet<PersonId> importedPersonIds = importModels.stream()
			    .map(PersonImportModel.TO_PERSON_ID)
			    .filter(Objects::nonNull)
			    .collect(Collectors.collectingAndThen(Collectors.toSet(), ImmutableSet::copyOf));
			// Cross product: 2 default entities and 3 persons add 6 pairs, and the HashMultimap
			// drops pairs the provider already supplied.
			configuredDefaultEntities.forEach(entityId -> subscriptionsToImport.putAll(entityId, importedPersonIds));

			importSubscriptions(importUpdateEventCollector, subscriptionsToImport, importedPersonIds);
		}
		catch (ImportException e)
		{
			PersonImportService.IMPORT_LOG.error("Error occurred while importing subscriptions. Subscription import aborted for this chunk.", e);
		}
	}

	private ImmutableSet<EntityId> getConfiguredDefaultEntities()
	{
		if (!_useMigrationSettingsDefaultEntityIds)
			return _defaultEntityIds;

		// Only PASSIVE and RECOMMENDED have settings lists to merge; any other type uses only the
		// ids set through the setters.
		switch (_subscriptionType)
		{
			case PASSIVE:
				return Stream.concat(_defaultEntityIds.stream(), _migrationSettings.getImportPassiveSubscriptionDefaultEntityIds().stream())
				    .collect(ImmutableSet.toImmutableSet());
			case RECOMMENDED:
				return Stream.concat(_defaultEntityIds.stream(), _migrationSettings.getImportRecommendedSubscriptionDefaultEntityIds().stream())
				    .collect(ImmutableSet.toImmutableSet());
			default:
				return _defaultEntityIds;
		}
	}

	private void importSubscriptions(@Nonnull ImportUpdateEventCollector importUpdateEventCollector,
	    @Nonnull final SetMultimap<EntityId, PersonId> subscriptionsToImport, @Nonnull ImmutableSet<PersonId> importedPersonIds)
	{
		// Built before the loop because both the per-entity additions and the later removals
		// compare against the stored data it loads here.
		final ExistingSubscriptionsHandler existingSubscriptionsHandler = new ExistingSubscriptionsHandler(importedPersonIds, subscriptionsToImport);

		// Pairs whose entity id does not exist are logged and dropped here, so they are neither
		// added nor counted.
		Map<EntityId, DBEntity> existingEntities = loadExistingEntities(subscriptionsToImport);

		Set<PersonId> personsToUpdate = Sets.newHashSet();
		Set<EntityId> entitiesToUpdate = Sets.newHashSet();
		for (DBEntity entity : existingEntities.values())
		{
			EntityId entityId = entity.getId();

			try
			{
				// Entities whose type is outside a non-empty filter are skipped; nothing is
				// written for them.
				if (CollectionUtil.isEmpty(_entityTypesForSubscriptions)
				    || _entityTypesForSubscriptions.contains(entity.getType()))
				{
					Set<PersonId> newSubscriptionImported = existingSubscriptionsHandler.getNewSubscriptions(entityId);
					if (!newSubscriptionImported.isEmpty())
					{
						PersonImportService.IMPORT_LOG.info("Importing subscription for entity {} of type {} for persons {}",
						    entityId, entity.getType(), newSubscriptionImported);

						// RECOMMENDED goes through setSubscriptionWhenTypeDiffers; every other
						// type has its state and type set directly.
						if (_subscriptionType == SubscriptionType.RECOMMENDED)
						{
							_likeWriteService.setSubscriptionWhenTypeDiffers(
							    ImmutableSetMultimap.<EntityId, PersonId>builder()
							        .putAll(entityId, newSubscriptionImported)
							        .build(),
							    SubscriptionState.SUBSCRIBED,
							    _subscriptionType);
						}
						else
						{
							_likeWriteService.setSubscriptionStateAndType(
							    ImmutableSetMultimap.<EntityId, PersonId>builder()
							        .putAll(entityId, newSubscriptionImported)
							        .build(),
							    SubscriptionState.SUBSCRIBED,
							    _subscriptionType,
							    true);
						}
						// All persons of the entity's import set get an event, not just the newly
						// subscribed ones.
						personsToUpdate.addAll(subscriptionsToImport.get(entityId));
						entitiesToUpdate.add(entityId);
					}
				}
				else
				{
					PersonImportService.IMPORT_LOG.info(String.format("Ignoring import of subscription for entity %1$s of type %2$s for person ids %3$s.", entityId,
					    entity.getType().getName(), subscriptionsToImport.get(entityId)));
				}
			}
			catch (DAOException e)
			{
				// A DAOException affects only this entity; the loop goes on with the next one.
				PersonImportService.IMPORT_LOG.error(
				    String.format("Could not add subscriptions to entity %1$s for person ids %2$s", entityId, subscriptionsToImport.get(entityId)), e);
			}
		}

		// Runs after all additions and even if some entities failed above, so removals still
		// happen in exclusive mode.
		existingSubscriptionsHandler.handleNotImportedSubscriptions(entitiesToUpdate, personsToUpdate);

		// Persons become PersonUpdateEvents through their profile id, and entities become
		// EntityUpdateEvents.
		importUpdateEventCollector.addUpdateEvents(Iterables.transform(personsToUpdate, Functions.compose(
		    PersonUpdateEvent.FROM_PROFILE_ID, PersonId.AS_PROFILE_ID)));
		importUpdateEventCollector.addUpdateEvents(Iterables.transform(entitiesToUpdate, EntityUpdateEvent.FROM_ENTITY_ID));
	}

	@Nonnull
	private Map<EntityId, DBEntity> loadExistingEntities(@Nonnull SetMultimap<EntityId, PersonId> subscriptionsToImport)
	{
		Set<EntityId> entityIds = subscriptionsToImport.keySet();
		// Any requested id that is not a key of the returned map counts as non-existent in the
		// next step.
		final Map<EntityId, DBEntity> existingEntities = _entityService.getByIds(entityIds);
		final Set<EntityId> notExistingEntities = Sets.difference(entityIds, existingEntities.keySet());
		if (!notExistingEntities.isEmpty())
		{
			PersonImportService.IMPORT_LOG.error(String.format(
			    "There are no entities with the following ids: %1$s. Could not add subscriptions.", notExistingEntities));
		}
		return existingEntities;
	}

}
