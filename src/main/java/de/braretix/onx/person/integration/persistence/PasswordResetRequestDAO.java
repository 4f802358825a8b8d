package de.braretix.onx.person.integration.persistence;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.shared.model.PendingPasswordReset;

import java.time.LocalDateTime;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Parameters are non-null. A person has at most one pending reset: upserting replaces any existing
 * request, so getPendingRequestForPerson then returns the new one.
 */
@ParametersAreNonnullByDefault
public interface PasswordResetRequestDAO {
	/**
	 * Add or replace a password reset request for a person.
	 *
	 * @return The reset request that was added to the DB.
	 */
	PendingPasswordReset upsertRequestForPerson(PersonId personId, LocalDateTime now);

	/**
	 * Get the pending password reset data for the given person, if it exists
	 */
	@Nonnull
	Optional<PendingPasswordReset> getPendingRequestForPerson(PersonId personId);

	/**
	 * Deletes an outstanding reset request for a person.
	 * <p>
	 * If there was no request in the first place, nothing happens.
	 */
	void deletePendingRequestForPerson(PersonId personId);
}
