/*
 * Records a pending password reset as the person it belongs to and the time it expires. Only the
 * no-argument constructor exists, so both fields stay null until their setters run, although the
 * getters are marked @Nonnull. Parameters default to non-null through
 * @ParametersAreNonnullByDefault.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;

import java.time.LocalDateTime;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DBPendingPasswordReset {
  private LocalDateTime _expiryTime;
  private PersonId _personId;

  @Deprecated
  public DBPendingPasswordReset() {
  }

  public void setExpiryTime(final LocalDateTime expiryTime) {
    _expiryTime = expiryTime;
  }

  public void setPersonId(final PersonId personId) {
    _personId = personId;
  }

  @Nonnull
  public LocalDateTime getExpiryTime() {
    return _expiryTime;
  }

  @Nonnull
  public PersonId getPersonId() {
    return _personId;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("expiryTime", _expiryTime)
      .add("personId", _personId)
      .toString();
  }
}
