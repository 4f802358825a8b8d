package de.braretix.onx.migration.integration.persistence;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Table;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.model.ImportMethod;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Dao for mapping external ids to PersonIds.
 */
@ParametersAreNonnullByDefault
public interface PersonImportMappingDAO {
    /**
     * The import date is stored with the mapping and is read back through getImportDate.
     */
    void insertIdMapping(PersonId internalId, String externalId, Date importDate);

    /**
     * Stores the mapping of an external id within a tenant, together with the way the person was
     * imported.
     */
    void insertIdMapping(PersonId internalId, String externalId, Date importDate, ImportMethod importMethod, TenantId tenantId);

    /**
     * A mapping can be removed by either its internal or its external id.
     */
    void removeIdMapping(PersonId internalId);

    void removeIdMapping(String externalId);

    /**
     * Removes the mapping of an external id within one tenant only.
     */
    void removeIdMapping(String externalId, TenantId tenantId);

    /**
     * Declared to throw ServiceException, unlike the reverse lookup getInternalId.
     */
    @CheckForNull
    String getExternalId(PersonId internalId) throws ServiceException;

    @CheckForNull
    PersonId getInternalId(String externalId);

    /**
     * Looks the external id up within the given tenant only.
     */
    @CheckForNull
    PersonId getInternalId(String externalId, TenantId tenantId);

    /**
     * Batch lookup keyed by external id.
     */
    @Nonnull
    Map<String, PersonId> getInternalIds(Iterable<String> externalIds);

    /**
     * Batch lookup of (external id, tenant) pairs. Pairs without mapping are missing from the
     * result.
     */
    @Nonnull
    Table<String, TenantId, PersonId> getInternalIds(SetMultimap<String, TenantId> externalIdsWithTenant);

    @CheckForNull
    Date getImportDate(PersonId internalId);

    @Nonnull
    ImmutableMap<PersonId, String> getExternalIds(Set<PersonId> internalIds);

    @Nonnull
    Map<String, PersonId> getAllMappings();

    /**
     * All mappings of persons imported by the given method, keyed by external id.
     */
    @Nonnull
    Map<String, PersonId> getAllMappingsForImportMethod(ImportMethod importMethod);
}
