/*
 * Immutable row of account_lock. AccountLockMapper builds it from the person_id and locked_until
 * columns, and AccountLockDAO hands it out wrapped in an Optional.
 */
package de.braretix.onx.security.trusteddevice.integration.persistence.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.toolbox.model.AbstractImmutableEqualsObject;

import java.time.LocalDateTime;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DBAccountLock extends AbstractImmutableEqualsObject {
  public DBAccountLock(final PersonId personId, final LocalDateTime lockedUntil) {
    // Both values are also handed to the superclass constructor.
    super(personId, lockedUntil);
    this._personId = personId;
    this._lockedUntil = lockedUntil;
  }

  /**
   * @return Id of account that is locked
   */
  @Nonnull
  public PersonId getPersonId() {
    return this._personId;
  }

  /**
   * @return Timestamp when lock expires
   */
  @Nonnull
  public LocalDateTime getLockedUntil() {
    return this._lockedUntil;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("personId", this._personId).add("lockedUntil", this._lockedUntil).toString();
  }

  private final PersonId _personId;
  private final LocalDateTime _lockedUntil;
}
