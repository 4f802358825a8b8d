/*
 * Declares read access to person import records, returned as generic column-name-to-value maps. It
 * also reads membership and subscription entity ids by external id, singly or in batch.
 */
package de.braretix.onx.migration.integration.persistence;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.migration.integration.persistence.ibatis.PersonEntityMappingIbatisModel;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PersonImportDAO {
    @Nonnull
    List<Map<String, Object>> getImportModels();

    /**
     * May return null when no import record matches the mail address.
     */
    @CheckForNull
    Map<String, Object> getImportModelByMail(String mail);

    @Nonnull
    List<EntityId> getMembershipsByExternalId(String externalId);

    @Nonnull
    List<EntityId> getSubscriptionsByExternalId(String externalId);

    /**
     * Batch forms return flat mapping models instead of lists grouped by external id.
     */
    @Nonnull
    List<PersonEntityMappingIbatisModel> getMembershipsByExternalIds(Set<String> externalIds);

    @Nonnull
    List<PersonEntityMappingIbatisModel> getSubscriptionsByExternalIds(Set<String> externalIds);
}
