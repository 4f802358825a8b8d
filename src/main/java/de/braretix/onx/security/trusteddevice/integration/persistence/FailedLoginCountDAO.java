package de.braretix.onx.security.trusteddevice.integration.persistence;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.security.trusteddevice.integration.persistence.model.DBFailedLoginCount;

import java.time.LocalDateTime;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Stores one failed-login row per person: the period start and the count. The count is stored as
 * given, not incremented, so callers compute the new total.
 */
@ParametersAreNonnullByDefault
public interface FailedLoginCountDAO {
  /**
   * Returns current state of failed login attempts for a given person
   * @param personId ID of person for which failed login attempts shall be returned
   * @return FailedLoginCounts for given person
   */
  @Nonnull
  public Optional<DBFailedLoginCount> getByPerson(PersonId personId);

  /**
   * Updates or creates failed login attempts entity for a given person
   * @param personId ID of person for which failed login attempts were observed
   * @param observationPeriodStart start of observation period
   * @param failedCount number of failed login attempts in observation period
   * @return resulting database entity
   */
  @Nonnull
  public DBFailedLoginCount saveOrUpdate(PersonId personId, LocalDateTime observationPeriodStart, int failedCount);
}
