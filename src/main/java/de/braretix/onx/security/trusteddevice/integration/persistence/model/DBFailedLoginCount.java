/*
 * Immutable row of account_failed_logins: a person, the start of the observation period and the
 * failures counted since then. FailedLoginCountMapper builds it through its constructor, and
 * FailedLoginCountDAOImpl returns it. FailedLoginCount.from then converts it into the business
 * model, turning the PersonId into a ProfileId.
 */
package de.braretix.onx.security.trusteddevice.integration.persistence.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.toolbox.model.AbstractImmutableEqualsObject;

import java.time.LocalDateTime;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DBFailedLoginCount extends AbstractImmutableEqualsObject {
  public DBFailedLoginCount(final PersonId personId, final LocalDateTime countedSince, final int failCount) {
    super(personId, countedSince, failCount);
    this._personId = personId;
    this._countedSince = countedSince;
    this._failCount = failCount;
  }

  /**
   * @return ID of person for which password failures are counted
   */
  @Nonnull
  public PersonId getPersonId() {
    return this._personId;
  }

  /**
   * @return Beginning of observation period for password failures
   */
  @Nonnull
  public LocalDateTime getCountedSince() {
    return this._countedSince;
  }

  /**
   * @return Number of wrong login attempts in the observation period
   */
  @Nonnull
  public int getFailCount() {
    return this._failCount;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("personId", this._personId).add("countedSince", this._countedSince)
                      .add("failCount", this._failCount).toString();
  }

  private final PersonId _personId;
  private final LocalDateTime _countedSince;
  private final int _failCount;
}
