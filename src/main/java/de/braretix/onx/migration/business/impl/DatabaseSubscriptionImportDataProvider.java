/*
 * Loads subscription relations from the database for a batch of imported persons and turns them
 * into SubscriptionImportModel objects. External ids are collected from the batch, the DAO returns
 * person-entity mappings for them, and a second DAO maps the same external ids to internal person
 * ids. Each mapping is then converted with that id map, and conversions that yield null are
 * dropped.
 */
package de.braretix.onx.migration.business.impl;

import static de.braretix.onx.migration.business.PersonImportService.IMPORT_LOG;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.integration.persistence.PersonImportDAO;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.migration.integration.persistence.ibatis.PersonEntityMappingIbatisModel;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.migration.shared.server.model.SubscriptionImportModel;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Data provider for subscription relations from the database.
 */
@ParametersAreNonnullByDefault
public class DatabaseSubscriptionImportDataProvider
        implements SubscriptionImportPostProcessor.SubscriptionImportDataProvider<DatabasePersonImportModel>
{
    /**
     * Both DAOs are set once through the constructor and only read afterwards.
     */
    private final PersonImportDAO _personImportDAO;
    private final PersonImportMappingDAO _personImportMappingDAO;

    @Autowired
    public DatabaseSubscriptionImportDataProvider(final PersonImportDAO personImportDAO,
                                                  final PersonImportMappingDAO personImportMappingDAO)
    {
        _personImportDAO = personImportDAO;
        _personImportMappingDAO = personImportMappingDAO;
    }

    /**
     * The result keeps the DAO's mapping order and, unlike a set-based provider, does not merge
     * equal models.
     */
    @Override
    public Iterable<SubscriptionImportModel> getAdditionalImportDataFor(final List<? extends DatabasePersonImportModel> importedData)
            throws ImportException
    {
        // Only the external ids of active users are considered, so subscriptions of inactive users
        // are never loaded.
        final Set<String> externalIds = PersonImportModel.toExternalIdsOfActiveUsers(importedData);

        final List<PersonEntityMappingIbatisModel> subscriptions = _personImportDAO.getSubscriptionsByExternalIds(externalIds);

        // An early return skips the internal-id lookup when no subscriptions exist.
        if (subscriptions.isEmpty()) {
            // This empty case returns an immutable list, and the second DAO is never called.
            return ImmutableList.of();
        }

        // Internal ids are looked up for the same external-id set that was used to load the
        // subscriptions.
        final Map<String, PersonId> internalIds = _personImportMappingDAO.getInternalIds(externalIds);

        // The count is taken before nulls are filtered, so it can exceed the returned size: with 3
        // subscriptions where one converts to null, the log says 3 and 2 models are returned.
        IMPORT_LOG.info("Importing {} subscriptions", subscriptions.size());
        // Every conversion receives the whole internal-id map, and any null results are removed by
        // the filter that follows.
        return subscriptions.stream()
                             .map(m -> SubscriptionImportModel.fromPersonEntityRelation(m, internalIds))
                             .filter(Objects::nonNull)
                             .collect(Collectors.toList());
    }
}
