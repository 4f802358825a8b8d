/*
 * Keeps an archive notice marker per entity version that callers can check with exists, add with
 * insert and remove by version id.
 */
package de.braretix.onx.container.integration.persistence;

import de.braretix.onx.container.shared.model.EntityVersionId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityVersionArchiveNoticeDAO {

    boolean exists(EntityVersionId entityVersionId);

    void insert(EntityVersionId entityVersionId);

    void deleteById(EntityVersionId entityVersionId);

}
