package de.braretix.onx.integration.business;

import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.integration.shared.model.ExternalPersonId;
import de.braretix.onx.integration.shared.model.ExternalSystemId;

import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Maps a person's internal id to the id an external system uses for that person, and back, once
 * per external system. The nullable lookups return null when no mapping exists.
 * getExternalPersonIds returns a map keyed by person id. setExternalPersonId replaces an existing
 * mapping only when force is true.
 */
public interface PersonExternalIdService {

    /**
     * Mapping from initial external id to external id, e.g. 4711 to 1234567890.
     */
    @CheckForNull
    ExternalPersonId getExternalPersonId(@Nonnull PersonId personId,
                                         @Nonnull ExternalSystemId externalSystemId);

    /**
     * Map from initial external id to external id, e.g. 4711 to 1234567890.
     */
    @Nonnull
    Map<PersonId, ExternalPersonId> getExternalPersonIds(@Nonnull List<PersonId> personIds,
                                                         @Nonnull ExternalSystemId externalSystemId);

    /**
     * Mapping from external id to initial external id, e.g. 1234567890 to 4711.
     */
    @CheckForNull
    PersonId getPersonId(@Nonnull ExternalPersonId externalPersonId, @Nonnull ExternalSystemId externalSystemId);

    /**
     * Set the second external id for a person.
     * @param personId internal id to change.
     * @param externalPersonId the new external id.
     * @param externalSystemId type of the external id, e.g. keycloak.
     * @param force if true overwrite an existing mapping.
     */
    void setExternalPersonId(@Nonnull PersonId personId, @Nonnull ExternalPersonId externalPersonId,
                             @Nonnull ExternalSystemId externalSystemId, boolean force) throws DAOException;

    /**
     * Removes an externalPersonId from a PersonId.
     */
    void removeExternalPersonId(@Nonnull PersonId personId,
                                @Nonnull ExternalSystemId externalSystemId);
}
