package de.braretix.onx.container.integration.persistence.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * This class encapsulates the required information about an entity member
 * invitation. The getter for the attributes are returning copies of the date
 * object to make it impossible to change the object's state from outside.
 * 
 */
public class DBEntityMemberInvitation {

  /**
   * All fields stay null until the protected setters run. The non-null getters depend on every
   * setter having been called.
   */
  private EntityId _entityId;

  private PersonId _personId;

  private Date _createDate;

  private PersonId _inviterId;

  private String _inviteMessage;

  /**
   * The ID of the entity to which the person was invited.
   * 
   * @return the entity identifier.
   */
  @Nonnull
  public EntityId getEntityId() {
    return _entityId;
  }

  /**
   * Setters are protected, so only subclasses and classes in this package can fill the object.
   * Other code can only read it.
   */
  protected void setEntityId(@Nonnull final EntityId entityId) {
    _entityId = entityId;
  }

  /**
   * The id of the person which was invited.
   * 
   * @return the identifier of the invited person.
   */
  @Nonnull
  public PersonId getPersonId() {
    return _personId;
  }

  protected void setPersonId(@Nonnull final PersonId personId) {
    _personId = personId;
  }

  /**
   * This is the date when the invitation was created.
   * 
   * @return the date the invitation was created.
   */
  @Nonnull
  public Date getCreateDate() {
    return Dates.clone(_createDate);
  }

  /**
   * Stores a copy, so changing the caller's Date after this call leaves the invitation unchanged.
   */
  protected void setCreateDate(@Nonnull final Date createDate) {
    _createDate = Dates.clone(createDate);
  }

  protected void setInviterId(@Nonnull final PersonId inviterId) {
    _inviterId = inviterId;
  }

  /**
   * This returns the id of the person that created the invitation.
   * 
   * @return the person identifier of the inviter.
   */
  @Nonnull
  public PersonId getInviterId() {
    return _inviterId;
  }

  protected void setInviteMessage(@Nonnull final String inviteMessage) {
    _inviteMessage = inviteMessage;
  }

  /**
   * This returns the message the invitation contained when it was created.
   * 
   * @return the invitation message.
   */
  @Nonnull
  public String getInviteMessage() {
    return _inviteMessage;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("createDate", _createDate).add("inviterId", _inviterId)
        .add("inviteMessage", _inviteMessage).toString();
  }

}
