package de.braretix.onx.security.trusteddevice.integration.persistence;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.security.trusteddevice.integration.persistence.model.DBAccountLock;

import java.time.LocalDateTime;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Access to per-person lock rows. Writes are insert-or-update keyed on the person, so a person
 * keeps at most one lock.
 */
@ParametersAreNonnullByDefault
public interface AccountLockDAO {
  /**
   * Returns the AccountLock for a given PersonId
   */
  @Nonnull
  public Optional<DBAccountLock> getAccountLockForPerson(PersonId personId);

  /**
   * Insert a new database entity if none existed for this person until now, otherwise update the existing one
   * @param personId Id of person to lock
   * @param lockedUntil End of timespan for which the account is not allowed to login
   */
  @Nonnull
  public void insertOrUpdateAccountLock(PersonId personId, LocalDateTime lockedUntil);

  /**
   * Removes the AccountLock for a given PersonId
   */
  public void deleteAccountLockForPerson(PersonId personId);
}
