/*
 * Loads membership relations from the database for persons just imported and turns them into
 * MembershipImportModel objects. It takes external ids from the imported models, fetches
 * memberships for them through PersonImportDAO, and only when some exist resolves those external
 * ids to internal person ids through PersonImportMappingDAO, so that each relation can be
 * converted.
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

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Data provider for membership relations from the database.
 */
@ParametersAreNonnullByDefault
public class DatabaseMembershipImportDataProvider
        implements MembershipImportPostProcessor.MembershipImportDataProvider<DatabasePersonImportModel>
{
    private final PersonImportDAO _personImportDAO;
    private final PersonImportMappingDAO _personImportMappingDAO;

    @Autowired
    public DatabaseMembershipImportDataProvider(final PersonImportDAO personImportDAO,
                                                final PersonImportMappingDAO personImportMappingDAO)
    {
        _personImportDAO = personImportDAO;
        _personImportMappingDAO = personImportMappingDAO;
    }

    @Override
    public Iterable<MembershipImportModel> getAdditionalImportDataFor(final List<? extends DatabasePersonImportModel> importedData)
            throws ImportException
    {
        final Set<String> externalIds = PersonImportModel.toExternalIdsOfActiveUsers(importedData);

        final List<PersonEntityMappingIbatisModel> memberships = _personImportDAO.getMembershipsByExternalIds(externalIds);

        // Returning early when there are no memberships skips the id lookup in
        // PersonImportMappingDAO altogether.
        if (memberships.isEmpty()) {
            return ImmutableList.of();
        }

        // Maps each external id to its internal PersonId; this one map serves every membership in
        // the conversion below.
        final Map<String, PersonId> internalIds = _personImportMappingDAO.getInternalIds(externalIds);

        IMPORT_LOG.info("Importing {} memberships", memberships.size());
        // Relations for which fromPersonEntityRelation returns null are dropped, so the returned
        // list can be shorter than the count logged above.
        return memberships.stream()
                             .map(m -> MembershipImportModel.fromPersonEntityRelation(m, internalIds))
                             .filter(Objects::nonNull)
                             .collect(Collectors.toList());
    }
}
