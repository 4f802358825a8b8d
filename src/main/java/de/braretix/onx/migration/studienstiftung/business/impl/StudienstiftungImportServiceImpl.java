/*
 * Imports person data from a Studienstiftung data provider and updates only persons whose external
 * id and tenant already map to an internal person id; all others are counted as skipped. The
 * provider must be set through setImportDataProvider before any import call, because every path
 * reads it from the _dataProvider field. A single person can be fetched by email either to map its
 * imported field values, or to process it after its existing id mapping is removed. Memberships
 * and subscriptions come from the default entity ids plus those stored under the external id, and
 * update events for the person and each touched entity go to the caller's collector.
 */
package de.braretix.onx.migration.studienstiftung.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.integration.persistence.LanguageDAO;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Table;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityMemberWorkflowImportService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.events.EntityUpdateEvent;
import de.braretix.onx.events.PersonUpdateEvent;
import de.braretix.onx.like.business.LikeWriteDataService;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionType;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;
import de.braretix.onx.migration.business.impl.ImportUpdateEventCollector;
import de.braretix.onx.migration.business.impl.PersonImportServiceImpl;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.integration.persistence.PersonImportDAO;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.migration.studienstiftung.business.StudienstiftungImportService;
import de.braretix.onx.migration.studienstiftung.business.StudienstiftungPersonImportDataProvider;
import de.braretix.onx.person.business.PersonExternalIdPublisher;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonWriteDataService;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.profile.business.ProfileReadDataService;
import de.braretix.onx.profile.business.ProfileWriteDataService;
import de.braretix.onx.security.service.MobileLogoutService;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;

public class StudienstiftungImportServiceImpl extends PersonImportServiceImpl<DatabasePersonImportModel> implements StudienstiftungImportService {

	private final PersonImportMappingDAO _personImportMappingDAO;
	private final PersonImportDAO _personImportDAO;
	private final EntityMemberWorkflowImportService _memberWorkflowImportService;
	private final LikeWriteDataService _likeWriteService;

	/**
	 * Holds the same object as the provider passed to the base class, but typed to the
	 * Studienstiftung interface so that getImportModelByMail and getImportedFieldNames can be
	 * called. It stays null until setImportDataProvider succeeds, and every method that reads it
	 * before then fails with a NullPointerException.
	 */
	private StudienstiftungPersonImportDataProvider<DatabasePersonImportModel> _dataProvider;

	/**
	 * Passes the shared services to the base class and keeps the mapping DAO, the import DAO, the
	 * member workflow service and the like service for the lookups and writes done here. The
	 * mapping DAO is held both here and by the base class.
	 */
	@Autowired
	public StudienstiftungImportServiceImpl(PersonService personService, JCEventBus eventBus, Clock clock,
			ImportResultMailService importResultMailService, PersonDAO personDAO, LanguageDAO languageDAO, PersonWriteDataService personWriteDataService,
			PersonImportMappingDAO personImportMappingDAO, Settings settings, ProfileReadDataService profileReadDataService,
			ProfileWriteDataService profileWriteDataService, TransactionHelper transactionHelper,
			PersonExternalIdPublisher personExternalIdPublisher, final MobileLogoutService mobileLogoutService, final PasswordEncoder passwordEncoder,
			final ImportProcessLockService importProcessLockService, final PersonImportDAO personImportDAO,
			final EntityMemberWorkflowImportService memberWorkflowImportService, final LikeWriteDataService likeWriteService) {
		super(personService, eventBus, clock, importResultMailService, personDAO, languageDAO, personWriteDataService, personImportMappingDAO, settings,
				profileReadDataService, profileWriteDataService, transactionHelper, personExternalIdPublisher, mobileLogoutService, passwordEncoder,
				importProcessLockService);
		_personImportMappingDAO = personImportMappingDAO;
		_personImportDAO = personImportDAO;
		_memberWorkflowImportService = memberWorkflowImportService;
		_likeWriteService = likeWriteService;
	}

	/**
	 * Accepts only Studienstiftung providers, so the cast below cannot fail. Any other provider
	 * raises IllegalArgumentException and leaves both the base class provider and _dataProvider
	 * unchanged. Null does too, because instanceof is false for null.
	 */
	@Override
	public void setImportDataProvider(PersonImportDataProvider<DatabasePersonImportModel> dataProvider) {
		if (dataProvider instanceof StudienstiftungPersonImportDataProvider) {
			super.setImportDataProvider(dataProvider);
			this._dataProvider = (StudienstiftungPersonImportDataProvider<DatabasePersonImportModel>) dataProvider;
		} else {
			throw new IllegalArgumentException("Got wrong type of DataProvider. StudienstiftungPersonImportDataProvider is required.");
		}
	}

	/**
	 * Only persons which already have an account are updated; all others are skipped.
	 */
	@Override
	protected Iterable<List<DatabasePersonImportModel>> getImportModels(final ImportSettings settings, final ImportStatistics statistics)
			throws ImportException {
		// The provider returns batches; they are flattened into one list so that the mapping
		// lookup can be made with a single call over all models.
		final List<DatabasePersonImportModel> importModels = Lists.newArrayList(Iterables.concat(_dataProvider.getImportModels(settings, statistics)));
		// Models that are null or lack a tenant or external id are left out of the lookup keys.
		// The set multimap drops repeated pairs of external id and tenant, while one external id
		// may still carry several tenants.
		final SetMultimap<String, TenantId> externalIdsWithTenant = importModels.stream()
			.filter(Objects::nonNull)
			.filter(m -> m.getTenantId() != null)
			.filter(m -> m.getExternalId() != null)
			.collect(ImmutableSetMultimap.toImmutableSetMultimap(PersonImportModel::getExternalId, PersonImportModel::getTenantId));
		IMPORT_LOG.info("Found " + importModels.size() + " users in datasource.");
		final Table<String, TenantId, PersonId> internalIds = _personImportMappingDAO.getInternalIds(externalIdsWithTenant);
		// A model is kept only if the table holds an internal id for its exact pair of external id
		// and tenant, so a person mapped only in another tenant is still skipped.
		final List<DatabasePersonImportModel> importModelsForUpdate = importModels.stream().filter(m -> m != null && internalIds.get(m.getExternalId(), m.getTenantId()) != null).toList();
		// Everything not kept counts as skipped, null entries included. For example, 120 models of
		// which 100 have a mapping give 20 skipped and 100 updated.
		int difference = importModels.size() - importModelsForUpdate.size();
		statistics.incSkipped(difference);
		IMPORT_LOG.info("Skipping " + difference + " users because they do not yet have an account.");
		IMPORT_LOG.info("Updating " + importModelsForUpdate.size() + " users.");
		// All updates are returned as one batch, whatever batching the provider used.
		return ImmutableList.of(importModelsForUpdate);
	}

	@Nullable
	@Override
	public DatabasePersonImportModel getAndMapPersonImportModel(final String email, final TenantId tenantId) throws ImportException {
		// The statistics object is local to this call and discarded, since the caller only gets
		// the mapped model.
		final ImportStatistics statistics = new ImportStatistics(_clock.now());
		final DatabasePersonImportModel importModelByMail = _dataProvider.getImportModelByMail(email, tenantId, statistics);
		if (importModelByMail == null) {
			return null;
		}
		// The values set on the model cover both the tenant's imported fields and the fields the
		// model lists as pre-processed. ImmutableSet.copyOf drops names that occur in both lists.
		final Set<String> importedFieldNames = _dataProvider.getImportedFieldNames(tenantId);
		final Collection<String> preProcessedFieldNames = importModelByMail.getPreProcessedFieldNames();
		final Set<String> fieldNames = ImmutableSet.copyOf(Iterables.concat(importedFieldNames, preProcessedFieldNames));
		setImportedValues(importModelByMail, fieldNames);
		return importModelByMail;
	}

	@Nullable
	@Override
	public DatabasePersonImportModel importPerson(final String email, final TenantId tenantId, final ImportUpdateEventCollector eventCollector)
			throws ImportException {
		final ImportStatistics statistics = new ImportStatistics(_clock.now());
		final DatabasePersonImportModel importModelByMail = _dataProvider.getImportModelByMail(email, tenantId, statistics);
		if (importModelByMail == null) {
			return null;
		}

		// The stored mapping for the model's external id and tenant is deleted before processing,
		// so processImportModel runs without it. Swapping these two steps would process the model
		// while the old mapping still exists.
		_personImportMappingDAO.removeIdMapping(importModelByMail.getExternalId(), importModelByMail.getTenantId());
		return processImportModel(importModelByMail, statistics, eventCollector);
	}


	/**
	 * Memberships are added before subscriptions are written. The person and entity events built
	 * here reach the collector only after both steps return, while events that addMembers adds
	 * itself reach it earlier.
	 */
	@Override
	public void importMembershipsAndSubscriptionsByExternalId(final String externalId, final PersonId internalId, final Set<EntityId> defaultEntityIds,
			final ImportUpdateEventCollector eventCollector) {

		final Set<EntityId> importedMemberships = importMemberships(externalId, internalId, defaultEntityIds, eventCollector);
		final Set<EntityId> importedSubscriptions = importSubscriptions(externalId, internalId, defaultEntityIds);

		// Adds one PersonUpdateEvent for the person, then one EntityUpdateEvent for each entity id
		// from the membership set and from the subscription set.
		eventCollector.addUpdateEvents(ImmutableSet.of(new PersonUpdateEvent(internalId.asProfileId())));
		eventCollector.addUpdateEvents(Stream.concat(importedMemberships.stream(), importedSubscriptions.stream())
			.map(EntityUpdateEvent::new).collect(Collectors.toSet()));
	}

	private Set<EntityId> importMemberships(final String externalId, final PersonId internalId, final Set<EntityId> defaultEntityIds,
			final ImportUpdateEventCollector eventCollector) {
		// Members are added as a bulk change without email, without a new membership workstream
		// message and without updating subscriptions, since importSubscriptions writes those
		// separately.
		final MemberChangeOptions noNotifications = MemberChangeOptions.builder().disableEmailNotification().setBulk(true)
			.setEntityNewMembershipWorkstreamMessage(false).setUpdateSubscriptions(false).build();

		final List<EntityId> membershipsByExternalId = _personImportDAO.getMembershipsByExternalId(externalId);
		// Default entity ids and those stored for the external id are merged into a set. For
		// example, defaults {A, B} and stored [B, C] give {A, B, C}, so addMembers runs three
		// times, each time with only this person.
		final Set<EntityId> membershipIds = Stream.concat(defaultEntityIds.stream(), membershipsByExternalId.stream()).collect(Collectors.toSet());

		for (final EntityId entityId : membershipIds) {
			_memberWorkflowImportService.addMembers(entityId, ImmutableSet.of(internalId), noNotifications, eventCollector);
		}

		return membershipIds;
	}

	private Set<EntityId> importSubscriptions(final String externalId, final PersonId internalId, final Set<EntityId> defaultEntityIds) {
		// Collectors.toMap throws IllegalStateException on a repeated key unless a merge function
		// is given. The merge keeps the first value, and since every value is internalId, the
		// choice does not change the result.
		final List<EntityId> subscriptionsByExternalId = _personImportDAO.getSubscriptionsByExternalId(externalId);
		// entities may appear both as default and as person subscription, keep one entry each
		final Map<EntityId, PersonId> subscriptions = Stream.concat(defaultEntityIds.stream(), subscriptionsByExternalId.stream()).collect(Collectors
			.toMap(sId -> sId, sId -> internalId, (first, second) -> first));
		// All subscriptions are written in one call as pairs of entity id and this person, with
		// state SUBSCRIBED and type DEFAULT, whether the entity ids come from the defaults or from
		// the stored subscriptions.
		_likeWriteService
			.setSubscriptionStateAndType(ImmutableSetMultimap.copyOf(subscriptions.entrySet()), SubscriptionState.SUBSCRIBED,
				SubscriptionType.DEFAULT, true);

		// The key set is a view of the map built above and holds each entity id once, with
		// defaults and stored subscriptions together.
		return subscriptions.keySet();
	}
}
