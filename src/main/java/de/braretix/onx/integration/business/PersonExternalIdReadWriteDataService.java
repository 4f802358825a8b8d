package de.braretix.onx.integration.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.integration.shared.model.ExternalPersonId;
import de.braretix.onx.integration.shared.model.ExternalSystemId;

import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Data access behind PersonExternalIdService. The three lookups mirror its methods, and the
 * nullable ones return null when no mapping exists. Insert and remove are keyed by person and
 * external system. Unlike setExternalPersonId, insertExternalIdentification takes no force flag,
 * so there is no choice here about overwriting an existing mapping.
 */
public interface PersonExternalIdReadWriteDataService {

    /**
     * @see PersonExternalIdService#getPersonId(de.braretix.onx.integration.shared.model.ExternalPersonId,
     *      de.braretix.onx.integration.shared.model.ExternalSystemId)
     */
    @CheckForNull
    PersonId getPersonId(@Nonnull ExternalPersonId externalPersonId, @Nonnull ExternalSystemId externalSystemId);

    /**
     * @see PersonExternalIdService#getExternalPersonId(de.braretix.onx.common.shared.model.PersonId,
     *      de.braretix.onx.integration.shared.model.ExternalSystemId)
     */
    @CheckForNull
    ExternalPersonId getExternalPersonId(@Nonnull PersonId personId, @Nonnull ExternalSystemId externalSystemId);

    /**
     * @see PersonExternalIdService#getExternalPersonIds(List, ExternalSystemId)
     */
    @Nonnull
    Map<PersonId, ExternalPersonId> getExternalPersonIds(@Nonnull List<PersonId> personIds,
                                                         @Nonnull ExternalSystemId externalSystemId);

    /**
     * Add an external identification to an external person id.
     *
     * @param personId Person Id to add an external identification to.
     * @param externalPersonId External person id to add to the profile.
     * @param externalSystemId External system id to add.
     */
    void insertExternalIdentification(@Nonnull PersonId personId, @Nonnull ExternalPersonId externalPersonId,
                                      @Nonnull ExternalSystemId externalSystemId);

    /**
     * Remove an external identification from an external person id.
     *
     * @param personId Person Id to remove the external identification from.
     * @param externalSystemId id of the external system to be removed.
     */
    void removeExternalIdentification(@Nonnull PersonId personId, @Nonnull ExternalSystemId externalSystemId);
}
