/*
 * Stores, per person, whether email notifications are activated, as one boolean keyed by PersonId.
 * Instances can be built from a raw flag or from EmailNotificationSettings. GET_PERSON_ID lets
 * Guava transforms map a collection of them to person ids. Equality and hash code both rest on the
 * person id and the flag together, so two instances for the same id with the flag true are equal
 * and hash alike.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Objects;

import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;

import javax.annotation.Nonnull;

public class DBEmailNotificationSettings implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Yields null for a null element instead of throwing, so a transform over a list with null
   * entries produces null ids.
   */
  public static final Function<DBEmailNotificationSettings, PersonId> GET_PERSON_ID
      = new Function<DBEmailNotificationSettings, PersonId>() {
    @Override
    public PersonId apply(final DBEmailNotificationSettings input) {
      return (input != null) ? input.getPersonId() : null;
    }
  };

  private PersonId _personId;
  private boolean _emailNotificationsActivated;

  @Deprecated
  public DBEmailNotificationSettings() {
  }

  public DBEmailNotificationSettings(@Nonnull final PersonId personId,
      final boolean emailNotificationsActivated) {
    _personId = personId;
    _emailNotificationsActivated = emailNotificationsActivated;
  }

  /**
   * Reads only isEmailNotificationConcernMe from the given settings and stores it as the activated
   * flag.
   */
  public DBEmailNotificationSettings(@Nonnull final PersonId personId,
      @Nonnull final EmailNotificationSettings mailNotificationSettings) {
    this(personId, mailNotificationSettings.isEmailNotificationConcernMe());
  }

  @Nonnull
  public PersonId getPersonId() {
    return _personId;
  }

  public void setPersonId(@Nonnull final PersonId personId) {
    _personId = personId;
  }

  public boolean isEmailNotificationsActivated() {
    return _emailNotificationsActivated;
  }

  public void setEmailNotificationsActivated(final boolean emailNotificationsActivated) {
    _emailNotificationsActivated = emailNotificationsActivated;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_personId, _emailNotificationsActivated);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Comparing getClass rather than using instanceof means a subclass instance never equals a
    // plain instance, even when both fields match.
    if (getClass() != obj.getClass()) {
      return false;
    }
    final DBEmailNotificationSettings other = (DBEmailNotificationSettings) obj;

    return Objects.equal(_personId, other._personId)
        && (_emailNotificationsActivated == other._emailNotificationsActivated);
  }

  @Override
  public String toString() {
    return "DBEmailNotificationSettings[" + _personId + ", " + _emailNotificationsActivated + ']';
  }
}
