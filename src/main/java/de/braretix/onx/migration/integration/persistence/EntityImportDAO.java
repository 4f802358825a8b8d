/*
 * Declares storage of mappings between internal EntityIds and external ids of type T, with lookups
 * in both directions, single or in batch.
 */
package de.braretix.onx.migration.integration.persistence;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.container.shared.model.EntityId;

import java.util.Collection;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface EntityImportDAO<T> {

    void insertIdMapping(@Nonnull EntityId internalId, @Nonnull T externalId);

    @CheckForNull
    EntityId getInternalId(@Nonnull T externalId);

    @Nonnull
    Map<T, EntityId> getInternalIds(@Nonnull Collection<T> externalIds);

    /**
     * May return null, and unlike the other lookups it declares a checked ServiceException.
     */
    @CheckForNull
    T getExternalId(@Nonnull EntityId internalId) throws ServiceException;
}
