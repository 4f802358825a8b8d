package de.braretix.onx.security.trusteddevice.business.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;
import de.braretix.onx.security.trusteddevice.integration.persistence.model.DBFailedLoginCount;

import java.time.LocalDateTime;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Data for failed password login attempts that happened during a defined
 * observation period.
 */
@ParametersAreNonnullByDefault
public class FailedLoginCount extends AbstractImmutableEqualsObject {
  /**
   * @param profileId    ID of profile for which password failures are counted
   * @param countedSince Beginning of observation period
   * @param failCount    Number of wrong login attempts in the observation period
   */
  public FailedLoginCount(final ProfileId profileId, final LocalDateTime countedSince, final int failCount) {
    // All three values go to the superclass as well as to the fields. Keep this argument list in
    // step with the fields when one is added.
    super(profileId, countedSince, failCount);
    this._profileId = profileId;
    this._countedSince = countedSince;
    this._failCount = failCount;
  }

  /**
   * @return ID of profile for which password failures are counted
   */
  @Nonnull
  public ProfileId getProfileId() {
    return this._profileId;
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

  /**
   * @return a model object FailedLoginCount for a db object
   */
  @Nonnull
  public static FailedLoginCount from(final DBFailedLoginCount dbObject) {
    // The stored person id becomes the profile id here. The period start and the count are carried
    // over unchanged.
    return new FailedLoginCount(dbObject.getPersonId().asProfileId(), dbObject.getCountedSince(),
                                dbObject.getFailCount());
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("profileId", this._profileId).add("countedSince", this._countedSince)
                      .add("failCount", this._failCount).toString();
  }

  /**
   * These are set only in the constructor, so an instance never changes after creation.
   */
  private final ProfileId _profileId;
  private final LocalDateTime _countedSince;
  private final int _failCount;
}
