package de.braretix.onx.container.integration.persistence.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * One person recommending an entity to another person, with a message and a creation time. The
 * setters are protected, so only subclasses and this package can fill it.
 */
public class DBEntityRecommendation {

  private EntityId _entityId;

  private PersonId _personId;

  private PersonId _recommenderId;

  private String _recommendationMessage;

  private Date _createDate;

  /**
   * Fields stay null until the protected setters are called.
   */
  public DBEntityRecommendation() {
    super();
  }

  /**
   * The ID of the entity for which the recommendation was set.
   * 
   * @return the entity identifier.
   */
  @Nonnull
  public EntityId getEntityId() {
    return _entityId;
  }

  protected void setEntityId(@Nonnull final EntityId entityId) {
    _entityId = entityId;
  }

  /**
   * The id of the person which was recommended.
   * 
   * @return the identifier of the recommended person.
   */
  @Nonnull
  public PersonId getPersonId() {
    return _personId;
  }

  protected void setPersonId(@Nonnull final PersonId personId) {
    _personId = personId;
  }

  /**
   * This is the date when the recommendation was created.
   * 
   * @return the date the recommendation was created.
   */
  @Nonnull
  public Date getCreateDate() {
    // Returns a new copy on each call. Changing it does not alter this record.
    return Dates.clone(_createDate);
  }

  /**
   * Stores a copy, so later changes to the caller's Date are not seen here.
   */
  protected void setCreateDate(@Nonnull final Date createDate) {
    _createDate = Dates.clone(createDate);
  }

  protected void setRecommenderId(@Nonnull final PersonId recommenderId) {
    _recommenderId = recommenderId;
  }

  /**
   * This returns the id of the person that created the recommendation.
   * 
   * @return the person identifier of the recommender.
   */
  @Nonnull
  public PersonId getRecommenderId() {
    return _recommenderId;
  }

  protected void setRecommendationMessage(@Nonnull final String recommendationMessage) {
    _recommendationMessage = recommendationMessage;
  }

  /**
   * This returns the message the recommendation contained when it was created.
   * 
   * @return the recommendation message.
   */
  @Nonnull
  public String getRecommendationMessage() {
    return _recommendationMessage;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("entityId", _entityId).add("personId", _personId)
        .add("recommenderId", _recommenderId).add("recommentaionMessage", _recommendationMessage)
        .add("createDate", _createDate)
        .toString();
  }

}
