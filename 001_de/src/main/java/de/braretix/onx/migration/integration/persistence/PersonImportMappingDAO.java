package de.braretix.onx.migration.integration.persistence;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;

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
     * A mapping can be removed by either its internal or its external id.
     */
    void removeIdMapping(PersonId internalId);

    void removeIdMapping(String externalId);

    /**
     * Declared to throw ServiceException, unlike the reverse lookup getInternalId.
     */
    @CheckForNull
    String getExternalId(PersonId internalId) throws ServiceException;

    @CheckForNull
    PersonId getInternalId(String externalId);

    /**
     * Batch lookup keyed by external id.
     */
    @Nonnull
    Map<String, PersonId> getInternalIds(Iterable<String> externalIds);

    @CheckForNull
    Date getImportDate(PersonId internalId);

    @Nonnull
    ImmutableMap<PersonId, String> getExternalIds(Set<PersonId> internalIds);

    @Nonnull
    Map<String, PersonId> getAllMappings();
}
