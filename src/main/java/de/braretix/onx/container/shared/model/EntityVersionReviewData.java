/*
 * Serializable snapshot of one entity version's review, carrying the version id and status,
 * inviter, reviewed entity, reviewer list, dates, messages, version type, permission flags and
 * mandatory-date settings. Three class-level constraints check it, one per validation group:
 * accept, decline and default. Most values are fixed at construction; only release date,
 * expiration date and decline message have setters. getValidationModel builds a new instance
 * holding candidate values for exactly those three inputs, so they can be checked against the
 * constraints without touching this instance.
 */
package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.validation.constraint.AcceptEntityVersionReviewConstraint;
import de.braretix.onx.container.shared.model.validation.constraint.DeclineEntityVersionReviewConstraint;
import de.braretix.onx.container.shared.model.validation.constraint.DefaultEntityVersionReviewConstraint;
import de.braretix.onx.container.shared.model.validation.group.AcceptVersionValidationGroup;
import de.braretix.onx.container.shared.model.validation.group.DeclineVersionValidationGroup;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.model.PersonTeaserWithEntityVersionReviewStatusModel;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import jakarta.validation.groups.Default;

/**
 * Which constraint runs depends on the group passed to the validator: AcceptVersionValidationGroup
 * checks only the accept rule, DeclineVersionValidationGroup only the decline rule, and a call
 * without groups uses Default.
 */
@AcceptEntityVersionReviewConstraint(groups = AcceptVersionValidationGroup.class)
@DeclineEntityVersionReviewConstraint(groups = DeclineVersionValidationGroup.class)
@DefaultEntityVersionReviewConstraint(groups = Default.class)
public class EntityVersionReviewData implements Serializable {

  private static final long serialVersionUID = 2L;

  private EntityVersionId _entityVersionId;

  private PersonTeaserModel _inviter;

  private EntityInfo _toReview;

  /**
   * Guava ImmutableList, so entries cannot be added to or removed from the list through this class
   * or its callers.
   */
  private ImmutableList<PersonTeaserWithEntityVersionReviewStatusModel> _reviewer;

  private DateWithoutTimezone _releaseDate;

  private DateWithoutTimezone _expirationDate;

  /**
   * Has no setter and is not replaced by getValidationModel, which passes the current value
   * through unchanged.
   */
  private DateWithoutTimezone _expirationDateLastPublishedVersion;

  private String _changeMessage;

  private String _commentForReviewer;

  private String _declineMessage;

  private EntityVersionType _versionType;

  private EntityStatusClientModel _entityStatus;

  /**
   * Permission flags are set once by the constructor; no setters exist for them.
   */
  private boolean _mayDecline;

  private boolean _mayAccept;

  private boolean _mayReview;

  private boolean _releaseDateMandatory;

  private boolean _expirationDateMandatory;

  /**
   * Day count is stored as given; no range check happens here.
   */
  private int _maxDaysAsActiveVersion;

  /**
   * Leaves object fields null, flags false and the day count zero.
   */
  @Deprecated
  public EntityVersionReviewData() {
    super();
  }

  /**
   * Note the parameter order mayDecline, mayAccept, mayReview: all three are booleans, so swapped
   * arguments compile silently, and getValidationModel relies on this exact order. Dates pass
   * through DateWithoutTimezone.clone on the way in.
   */
  public EntityVersionReviewData(@Nonnull final EntityVersionId entityVersionId,
      @Nonnull final EntityStatusClientModel entityStatus, @Nonnull final PersonTeaserModel inviter,
      @Nonnull final EntityInfo toReview,
      @Nonnull final ImmutableList<PersonTeaserWithEntityVersionReviewStatusModel> reviewer,
      @Nullable final DateWithoutTimezone releaseDate,
      @Nullable final DateWithoutTimezone expirationDate,
      @Nullable final DateWithoutTimezone expirationDateLastPublishedVersion,
      @Nonnull final String changeMessage, @Nullable final String commentForReviewer,
      @Nullable final String declineMessage, @Nonnull final EntityVersionType versionType,
      final boolean mayDecline, final boolean mayAccept, final boolean mayReview,
      final boolean releaseDateMandatory, final boolean expirationDateMandatory,
      final int maxDaysAsActiveVersion) {

    super();
    _entityVersionId = entityVersionId;
    _entityStatus = entityStatus;
    _inviter = inviter;
    _toReview = toReview;
    _reviewer = reviewer;
    _versionType = versionType;
    _releaseDate = DateWithoutTimezone.clone(releaseDate);
    _expirationDate = DateWithoutTimezone.clone(expirationDate);
    _expirationDateLastPublishedVersion = DateWithoutTimezone.clone(expirationDateLastPublishedVersion);
    _changeMessage = changeMessage;
    _commentForReviewer = commentForReviewer;
    _declineMessage = declineMessage;
    _mayAccept = mayAccept;
    _mayDecline = mayDecline;
    _mayReview = mayReview;
    _releaseDateMandatory = releaseDateMandatory;
    _expirationDateMandatory = expirationDateMandatory;
    _maxDaysAsActiveVersion = maxDaysAsActiveVersion;
  }

  @Nonnull
  public EntityVersionId getEntityVersionId() {

    return _entityVersionId;
  }

  @Nonnull
  public PersonTeaserModel getInviter() {

    return _inviter;
  }

  @Nonnull
  public EntityInfo getToReview() {

    return _toReview;
  }

  @Nonnull
  public ImmutableList<PersonTeaserWithEntityVersionReviewStatusModel> getReviewer() {

    return _reviewer;
  }

  /**
   * The release and expiration date setters and getters all pass through
   * DateWithoutTimezone.clone, as the constructor does.
   */
  public void setReleaseDate(@Nullable final DateWithoutTimezone releaseDate) {

    _releaseDate = DateWithoutTimezone.clone(releaseDate);
  }

  @CheckForNull
  public DateWithoutTimezone getReleaseDate() {

    return DateWithoutTimezone.clone(_releaseDate);
  }

  public void setExpirationDate(@Nullable final DateWithoutTimezone expirationDate) {

    _expirationDate = DateWithoutTimezone.clone(expirationDate);
  }

  @CheckForNull
  public DateWithoutTimezone getExpirationDate() {

    return DateWithoutTimezone.clone(_expirationDate);
  }

  @CheckForNull
  public DateWithoutTimezone getExpirationDateLastPublishedVersion() {

    return _expirationDateLastPublishedVersion;
  }

  @Nonnull
  public String getChangeMessage() {

    return _changeMessage;
  }

  @CheckForNull
  public String getCommentForReviewer() {

    return _commentForReviewer;
  }

  public void setDeclineMessage(@Nullable final String declineMessage) {

    _declineMessage = declineMessage;
  }

  @CheckForNull
  public String getDeclineMessage() {

    return _declineMessage;
  }

  @Nonnull
  public EntityVersionType getVersionType() {

    return _versionType;
  }

  /**
   * Returns the entity status given to the constructor as entityStatus.
   */
  @Nonnull
  public EntityStatusClientModel getVersionStatus() {

    return _entityStatus;
  }

  public boolean mayAccept() {

    return _mayAccept;
  }

  public boolean mayDecline() {

    return _mayDecline;
  }

  public boolean mayReview() {

    return _mayReview;
  }

  public boolean getReleaseDateMandatory() {
    return _releaseDateMandatory;
  }

  public boolean getExpirationDateMandatory() {
    return _expirationDateMandatory;
  }

  public int getMaxDaysAsActiveVersion() {
    return _maxDaysAsActiveVersion;
  }

  /**
   * Takes every field from this object except the three arguments, which replace release date,
   * expiration date and decline message; passing null leaves that value null in the result. E.g.
   * getValidationModel(getReleaseDate(), getExpirationDate(), "text") yields an object differing
   * only in its decline message.
   */
  @Nonnull
  public EntityVersionReviewData getValidationModel(@Nullable final DateWithoutTimezone releaseDate,
      @Nullable final DateWithoutTimezone expirationDate, @Nullable final String declineMessage) {

    return new EntityVersionReviewData(getEntityVersionId(), getVersionStatus(), getInviter(),
        getToReview(), getReviewer(), releaseDate, expirationDate,
        getExpirationDateLastPublishedVersion(), getChangeMessage(), getCommentForReviewer(),
        declineMessage, getVersionType(), mayDecline(), mayAccept(), mayReview(),
        getReleaseDateMandatory(), getExpirationDateMandatory(), getMaxDaysAsActiveVersion());
  }

  @Override
  public String toString() {

    // Reviewers appear as a count only; a null list prints as null.
    return MoreObjects.toStringHelper(this).add("entityVersionId", _entityVersionId)
        .add("inviter", _inviter).add("toReview", _toReview)
        .add("reviewer", _reviewer == null ? null : _reviewer.size())
        .add("releaseDate", _releaseDate).add("expirationDate", _expirationDate)
        .add("expirationDateLastPublishedVersion", _expirationDateLastPublishedVersion)
        .add("changeMessage", _changeMessage).add("commentForReviewer", _commentForReviewer)
        .add("declineMessage", _declineMessage).add("versionType", _versionType)
        .add("entityStatus", _entityStatus).add("mayDecline", _mayDecline)
        .add("mayAccept", _mayAccept).add("mayReview", _mayReview)
        .add("releaseDateMandatory", _releaseDateMandatory)
        .add("expirationDateMandatory", _expirationDateMandatory)
        .add("maxDaysAsActiveVersion", _maxDaysAsActiveVersion).toString();
  }

}
