/*
 * Imports person records from a Studienstiftung data provider into existing accounts, and adds
 * memberships and default subscriptions for a person. setImportDataProvider must run first: it
 * stores the provider both in the superclass and in _dataProvider, and every lookup here reads
 * that field. The bulk path hands the inherited import machinery only models whose external ID
 * already maps to an internal PersonId. The single-person path looks a record up by email and then
 * either maps its fields or removes its ID mapping and processes it. Update events are handed to
 * the caller's ImportUpdateEventCollector rather than being published here.
 */
package de.braretix.onx.migration.studienstiftung.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.integration.persistence.LanguageDAO;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityMemberWorkflowImportService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.events.EntityUpdateEvent;
import de.braretix.onx.events.PersonUpdateEvent;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.like.business.LikeWriteDataService;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionType;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;
import de.braretix.onx.migration.business.impl.ImportUpdateEventCollector;
import de.braretix.onx.migration.business.impl.PersonImportServiceImpl;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.integration.persistence.PersonImportDAO;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.studienstiftung.business.StudienstiftungImportService;
import de.braretix.onx.migration.studienstiftung.business.StudienstiftungPersonImportDataProvider;
import de.braretix.onx.person.business.PersonExternalIdPublisher;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonWriteDataService;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.profile.business.ProfileReadDataService;
import de.braretix.onx.profile.business.ProfileWriteDataService;
import de.braretix.onx.security.service.JucoPasswordEncoder;
import de.braretix.onx.security.service.MobileLogoutService;
import de.braretix.onx.tenant.business.PersonTenantService;
import de.braretix.toolbox.clock.Clock;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

@SuppressWarnings("deprecation")
@ParametersAreNonnullByDefault
public class StudienstiftungImportServiceImpl extends PersonImportServiceImpl<DatabasePersonImportModel> implements StudienstiftungImportService {

    private final PersonImportMappingDAO _personImportMappingDAO;
    private final PersonImportDAO _personImportDAO;
    private final EntityMemberWorkflowImportService _memberWorkflowImportService;
    private final LikeWriteDataService _likeWriteService;

    /**
     * Same object as the provider given to the superclass, kept under the narrower type for the
     * by-email lookup and field-name queries; it stays null until setImportDataProvider succeeds.
     */
    private StudienstiftungPersonImportDataProvider<DatabasePersonImportModel> _dataProvider;

    @Autowired
    public StudienstiftungImportServiceImpl(final PersonService personService, final UpdateEventHandler updateEventHandler, final JCEventBus eventBus,
                                            final Clock clock, final ImportResultMailService importResultMailService, final PersonDAO personDAO,
                                            final LanguageDAO languageDAO, final PersonWriteDataService personWriteDataService,
                                            final PersonImportMappingDAO personImportMappingDAO, final Settings settings,
                                            final ProfileReadDataService profileReadDataService, final ProfileWriteDataService profileWriteDataService,
                                            final TransactionHelper transactionHelper,

                                            final PersonImportDAO personImportDAO, final EntityMemberWorkflowImportService memberWorkflowImportService,
                                            final LikeWriteDataService likeWriteService, final PersonExternalIdPublisher personExternalIdPublisher,
                                            final MobileLogoutService mobileLogoutService, final JucoPasswordEncoder passwordEncoder,
                                            @Qualifier("importTenantIdSupplier") final Supplier<TenantId> tenantIdSupplier, final PersonTenantService personTenantService,
                                            final ImportProcessLockService importProcessLockService) {

        // The mapping DAO goes to the superclass and is also kept here for the ID lookups in
        // getImportModels and importPerson.
        super(personService, updateEventHandler, eventBus, clock, importResultMailService, personDAO, languageDAO, personWriteDataService,
            personImportMappingDAO, settings, profileReadDataService, profileWriteDataService, transactionHelper,
            personExternalIdPublisher, mobileLogoutService, passwordEncoder, tenantIdSupplier, personTenantService, importProcessLockService);

        _personImportMappingDAO = personImportMappingDAO;
        _personImportDAO = personImportDAO;
        _memberWorkflowImportService = memberWorkflowImportService;
        _likeWriteService = likeWriteService;
    }

    @Override
    public void setImportDataProvider(final PersonImportDataProvider<DatabasePersonImportModel> dataProvider) {
        // Any other provider type is rejected with IllegalArgumentException before either the
        // superclass or _dataProvider is changed.
        if (dataProvider instanceof StudienstiftungPersonImportDataProvider) {
            super.setImportDataProvider(dataProvider);
            _dataProvider = (StudienstiftungPersonImportDataProvider) dataProvider;
        } else {
            throw new IllegalArgumentException("Got wrong type of DataProvider. StudienstiftungPersonImportDataProvider is required.");
        }
    }

    /**
     * @return All users from the data source, who already have an onX user account.
     */
    @Override
    protected Iterable<List<DatabasePersonImportModel>> getImportModels(final ImportStatistics statistics) throws ImportException {
        // Flattens the provider's batches into one lazy view, so each later stream or
        // Iterables.size call walks the provider's lists again.
        final Iterable<DatabasePersonImportModel> importModels = Iterables.concat(_dataProvider.getImportModels(statistics));
        // Null external IDs are dropped so the mapping DAO gets one bulk request containing only
        // real IDs.
        final Iterable<String> externalIds = StreamSupport.stream(importModels.spliterator(), false).map(DatabasePersonImportModel.TO_EXTERNAL_ID).filter(Objects::nonNull)
            .collect(Collectors.toList());

        IMPORT_LOG.info("Found " + Iterables.size(importModels) + " users in datasource.");

        // A model is kept below only if this map returns a non-null PersonId for its external ID.
        final Map<String, PersonId> internalIds = _personImportMappingDAO.getInternalIds(externalIds);

        // filter to keep only users that have an onX account
        final List<DatabasePersonImportModel> importModelsForUpdate = StreamSupport.stream(importModels.spliterator(), false)
            .filter(m -> m != null && internalIds.get(m.getExternalId()) != null).collect(Collectors.toList());

        // Null models and unmapped models both count as skipped; for example, 10 models of which 7
        // are mapped gives 3 skipped.
        final int difference = Iterables.size(importModels) - importModelsForUpdate.size();

        statistics.incSkipped(difference);
        IMPORT_LOG.info("Skipping " + difference + " users because they do not yet have an account.");

        IMPORT_LOG.info("Updating " + importModelsForUpdate.size() + " users.");
        // All remaining models go back as a single batch, whatever the provider's original batch
        // split was.
        return ImmutableList.of(importModelsForUpdate);
    }

    @Override
    public DatabasePersonImportModel getAndMapPersonImportModel(final String email, final TenantId tenantId) throws ImportException {

        // Fresh statistics for this one lookup; the count the provider adds to it is not returned
        // to the caller.
        final ImportStatistics statistics = new ImportStatistics(_clock.now());

        final DatabasePersonImportModel importModelByMail = _dataProvider.getImportModelByMail(email, tenantId, statistics);
        // No record for this email means the caller gets null and no field values are set.
        if (importModelByMail == null) {
            return null;
        }

        final Set<String> importedFieldNames = _dataProvider.getImportedFieldNames();

        final Collection<String> preProcessedFieldNames = importModelByMail.getPreProcessedFieldNames();
        // Union of the provider's imported field names and the model's pre-processed names, with
        // duplicates removed by the set; the inherited setImportedValues then runs over exactly
        // these names.
        final Set<String> fieldNames = ImmutableSet.copyOf(Iterables.concat(importedFieldNames, preProcessedFieldNames));
        setImportedValues(importModelByMail, fieldNames);

        return importModelByMail;
    }

    @Override
    public DatabasePersonImportModel importPerson(final String email, final TenantId tenantId, final ImportUpdateEventCollector eventCollector) throws ImportException {
        final ImportStatistics statistics = new ImportStatistics(_clock.now());

        final DatabasePersonImportModel importModelByMail = _dataProvider.getImportModelByMail(email, tenantId, statistics);
        if (importModelByMail == null) {
            return null;
        }
        // Unlike getImportModels, which needs an existing mapping to keep a model, this path
        // removes the stored mapping for the external ID before the model goes through
        // processImportModel.
        _personImportMappingDAO.removeIdMapping(importModelByMail.getExternalId());

        return processImportModel(importModelByMail, statistics, eventCollector);
    }

    @Override
    public void importMembershipsAndSubscriptionsByExternalId(final String externalId, final PersonId internalId, final Set<EntityId> defaultEntityIds,
        final ImportUpdateEventCollector eventCollector) {

        // Both sets already include the default entities, so the events below cover defaults even
        // when the DAO returns nothing.
        final Set<EntityId> importedMemberships = importMemberships(externalId, internalId, defaultEntityIds, eventCollector);
        final Set<EntityId> importedSubscriptions = importSubscriptions(externalId, internalId, defaultEntityIds);

        // One person event plus one entity event per ID from each set; Stream.concat keeps IDs
        // that appear in both sets, so the memberships and subscriptions each contribute their own
        // events.
        eventCollector.addUpdateEvents(ImmutableSet.of(new PersonUpdateEvent(internalId.asProfileId())));
        eventCollector.addUpdateEvents(Stream.concat(importedMemberships.stream(), importedSubscriptions.stream())
            .map(EntityUpdateEvent::new).collect(Collectors.toSet()));
    }

    @Nonnull
    private Set<EntityId> importMemberships(final String externalId, final PersonId internalId, final Set<EntityId> defaultEntityIds,
        final ImportUpdateEventCollector eventCollector) {
        // Suppresses email, workstream messages and subscription changes during adding, because
        // importSubscriptions sets subscriptions separately.
        final MemberChangeOptions noNotifications = MemberChangeOptions.builder().disableEmailNotification().setBulk(true)
            .setEntityNewMembershipWorkstreamMessage(false).setUpdateSubscriptions(false).build();

        final List<EntityId> membershipsByExternalId = _personImportDAO.getMembershipsByExternalId(externalId);
        // Collecting into a set means an entity that is both a default and a stored membership
        // gets addMembers once; for example, defaults {A} and memberships [A, B] give {A, B}.
        final Set<EntityId> membershipIds = Stream.concat(defaultEntityIds.stream(), membershipsByExternalId.stream()).collect(Collectors.toSet());

        for (final EntityId entityId : membershipIds) {
            // One addMembers call per entity, each with a single-person set and the shared
            // collector.
            _memberWorkflowImportService.addMembers(entityId, ImmutableSet.of(internalId), noNotifications, eventCollector);
        }

        return membershipIds;
    }

    @Nonnull
    private Set<EntityId> importSubscriptions(final String externalId, final PersonId internalId, final Set<EntityId> defaultEntityIds) {
        final List<EntityId> subscriptionsByExternalId = _personImportDAO.getSubscriptionsByExternalId(externalId);
        // entities may appear both as default and as person subscription, keep one entry each
        final Map<EntityId, PersonId> subscriptions = Stream.concat(defaultEntityIds.stream(), subscriptionsByExternalId.stream()).collect(Collectors
            .toMap(sId -> sId, sId -> internalId, (first, second) -> first));
        // Every collected entity-to-person pair is set to SUBSCRIBED with type DEFAULT in one
        // call.
        _likeWriteService
            .setSubscriptionStateAndType(ImmutableSetMultimap.copyOf(subscriptions.entrySet()), SubscriptionState.SUBSCRIBED,
                SubscriptionType.DEFAULT, true);

        // The key set is returned as the IDs that need update events.
        return subscriptions.keySet();
    }
}
