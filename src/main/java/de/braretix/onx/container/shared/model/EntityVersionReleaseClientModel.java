/*
 * Mutable, serializable carrier for a request to release an entity version, implementing
 * IEntityVersionRelease: author, target version, version type, reviewers, change message, reviewer
 * comment and optional release and expiration dates. Both full constructors set the core fields;
 * the longer one also sets the two dates, which stay null otherwise. Setters assign fields
 * directly with no checks, so the @Nonnull annotations are not enforced at runtime.
 */
package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import jakarta.validation.constraints.NotNull;

public class EntityVersionReleaseClientModel implements Serializable,IEntityVersionRelease{

  private static final long serialVersionUID = 316179922933628495L;

  private PersonId _author;

  private EntityVersionId _versionId;

  /**
   * Only field with a Bean Validation constraint; a validator reports it when null, e.g. after the
   * no-argument constructor.
   */
  @NotNull
  private EntityVersionType _versionType;

  private String _changeMessage;

  private DateWithoutTimezone _releaseDate;

  private DateWithoutTimezone _expirationDate;

  /**
   * Stored and returned as the same list reference, so changes a caller makes to the list it
   * passed in or received show up in this model.
   */
  private List<PersonId> _reviewer;

  private String _commentForReviewer;

  @Deprecated
  public EntityVersionReleaseClientModel() {
    super();
  }

  /**
   * Dates are left null here; the eight-argument constructor sets them as well.
   */
  public EntityVersionReleaseClientModel(@Nonnull final PersonId author,
      @Nonnull final EntityVersionId versionId, @Nonnull final EntityVersionType versionType,
      @Nonnull final List<PersonId> reviewer, @Nullable final String changeMessage,
      @Nullable final String commentForReviewer) {

    super();
    _author = author;
    _versionId = versionId;
    _versionType = versionType;
    _reviewer = reviewer;
    _changeMessage = changeMessage;
    _commentForReviewer = commentForReviewer;
  }

  /**
   * Delegates to the six-argument constructor first, then adds the two optional dates.
   */
  public EntityVersionReleaseClientModel(@Nonnull final PersonId author,
      @Nonnull final EntityVersionId versionId, @Nonnull final EntityVersionType versionType,
      @Nonnull final List<PersonId> reviewer, @Nullable final String changeMessage,
      @Nullable final String commentForReviewer, @Nullable final DateWithoutTimezone releaseDate,
      @Nullable final DateWithoutTimezone expirationDate) {

    this(author, versionId, versionType, reviewer, changeMessage, commentForReviewer);
    _releaseDate = releaseDate;
    _expirationDate = expirationDate;
  }

  @Override
  public PersonId getAuthor() {

    return _author;
  }

  @Override
  public void setAuthor(PersonId author) {

    _author = author;
  }


  @Override
  public List<PersonId> getReviewer() {

    return _reviewer;
  }

  @Override
  public String getChangeMessage() {

    return _changeMessage;
  }

  @Override
  public String getCommentForReviewer() {

    return _commentForReviewer;
  }

  public void setReviewer(@Nonnull final List<PersonId> reviewer) {

    _reviewer = reviewer;
  }

  public void setChangeMessage(@Nullable final String changeMessage) {

    _changeMessage = changeMessage;
  }

  public void setCommentForReviewer(@Nullable final String commentForReviewer) {

    _commentForReviewer = commentForReviewer;
  }

  @Override
  public EntityVersionId getVersionId() {

    return _versionId;
  }

  public void setVersionId(@Nonnull final EntityVersionId versionId) {

    _versionId = versionId;
  }

  @Override
  public EntityVersionType getVersionType() {

    return _versionType;
  }

  public void setVersionType(@Nonnull final EntityVersionType versionType) {

    _versionType = versionType;
  }

  @Override
  public DateWithoutTimezone getReleaseDate() {

    return _releaseDate;
  }

  public void setReleaseDate(@Nullable final DateWithoutTimezone releaseDate) {

    _releaseDate = releaseDate;
  }

  @Override
  public DateWithoutTimezone getExpirationDate() {

    return _expirationDate;
  }

  public void setExpirationDate(@Nullable final DateWithoutTimezone expirationDate) {

    _expirationDate = expirationDate;
  }

  @Override
  public String toString() {

    // Logs the reviewer count rather than the list and leaves out the author; a null list prints
    // as null.
    return MoreObjects.toStringHelper(this).add("versionId", _versionId)
        .add("versionType", _versionType).add("changeMessage", _changeMessage)
        .add("releaseDate", _releaseDate).add("expirationDate", _expirationDate)
        .add("reviewer", _reviewer == null ? null : _reviewer.size())
        .add("commentForReviewer", _commentForReviewer).toString();
  }

}
