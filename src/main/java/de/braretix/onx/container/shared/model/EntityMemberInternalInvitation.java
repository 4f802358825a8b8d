/*
 * Records one person's invitation to an entity by another person, with a message and the time it
 * was made. All fields are final, and the date passes through Dates.clone both when stored and
 * when returned. Two functions extract the inviter id and entity id, returning null for null
 * input.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

public class EntityMemberInternalInvitation {

  public static final Function<EntityMemberInternalInvitation, PersonId> GET_INVITER_ID = new Function<EntityMemberInternalInvitation, PersonId>() {
    @Override
    public PersonId apply(EntityMemberInternalInvitation input) {
        return input != null ? input.getInviterId() : null;
    }
  };

  public static final Function<EntityMemberInternalInvitation, EntityId> GET_ENTITY_ID = new Function<EntityMemberInternalInvitation, EntityId>() {
    @Override
    public EntityId apply(EntityMemberInternalInvitation input) {
        return input != null ? input.getEntityId() : null;
    }
  };

  private final Date _invitationDate;
  private final PersonId _inviterId;
  private final String _inviteMessage;
  private final EntityId _entityId;
  private final PersonId _personId;



  /**
   * Stamps the invitation with the current time from new Date().
   */
  @ParametersAreNonnullByDefault
  public EntityMemberInternalInvitation(EntityId entityId, PersonId personId, PersonId inviterId, String invitationMessage) {
    this(entityId, personId, inviterId, invitationMessage, new Date());
  }

  @ParametersAreNonnullByDefault
  public EntityMemberInternalInvitation(EntityId entityId,
                                        PersonId personId,
                                        PersonId inviterId,
                                        String invitationMessage,
                                        Date invitationDate) {
    this._entityId = entityId;
    this._personId = personId;
    this._inviterId = inviterId;
    this._inviteMessage = invitationMessage;
    // Stored through Dates.clone, matching getInvitationDate, which clones again on the way out.
    _invitationDate = Dates.clone(invitationDate);
  }

  @Nonnull
  public EntityId getEntityId() {
    return _entityId;
  }

  @Nonnull
  public PersonId getPersonId() {
    return _personId;
  }

  @Nonnull
  public PersonId getInviterId() {
    return _inviterId;
  }

  @Nonnull
  public String getInviteMessage() {
    return _inviteMessage;
  }

  @Nonnull
  public Date getInvitationDate() {
    return Dates.clone(_invitationDate);
  }

  /**
   * @return nicely formatted string of bean with all fields;
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
            .add("entityId", _entityId)
            .add("personId", _personId)
            .add("inviterId", _inviterId)
            .add("inviteMessage", _inviteMessage)
            .add("invitationDate", _invitationDate)
            .toString();
  }
}
