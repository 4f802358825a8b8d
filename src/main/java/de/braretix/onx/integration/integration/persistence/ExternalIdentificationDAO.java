/*
 * Persistence contract for the link between a person, an external system and the person's id in
 * that system. Single lookups in either direction may return null when no link exists. The batch
 * lookup is declared non-null and is keyed by person id.
 */
package de.braretix.onx.integration.integration.persistence;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.integration.shared.model.ExternalPersonId;
import de.braretix.onx.integration.shared.model.ExternalSystemId;

import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface ExternalIdentificationDAO {

    @CheckForNull
    PersonId getPersonId(@Nonnull ExternalPersonId externalPersonId, @Nonnull ExternalSystemId systemId);

    @CheckForNull
    ExternalPersonId getExternalPersonId(@Nonnull PersonId personId, @Nonnull ExternalSystemId systemId);

    @Nonnull
    Map<PersonId, ExternalPersonId> getExternalPersonIds(@Nonnull List<PersonId> personIds, @Nonnull ExternalSystemId systemId);

    void insertExternalIdentification(@Nonnull PersonId personId, @Nonnull ExternalPersonId externalPersonId, @Nonnull ExternalSystemId systemId);

    void removeExternalIdentification(@Nonnull PersonId personId, @Nonnull ExternalSystemId systemId);
}
