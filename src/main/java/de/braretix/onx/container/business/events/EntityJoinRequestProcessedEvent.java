/*
 * Carries the result of one processed join request: the entity, the admin who handled it, the
 * person who asked, whether the request was accepted and whether a mail notification is wanted.
 * The constructor sets all five values once in final fields, and the getters return them
 * unchanged, so an accepted and a declined request travel as the same event type.
 */
package de.braretix.onx.container.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

/**
 * Send whenever the join request was processed. (can be successful or not)
 */
public class EntityJoinRequestProcessedEvent implements ServerEvent {

  private final PersonId _adminId;
  private final PersonId _requesterId;
  private final EntityId _entityId;
  private final boolean _accepted;
  private final boolean _sendMailNotification;

  /**
   * Arguments go entity, admin, requester, then the two flags. Admin and requester are both
   * PersonId, so swapping them still compiles.
   */
  public EntityJoinRequestProcessedEvent(@Nonnull final EntityId entityId,
                                         @Nonnull final PersonId adminId,
                                         @Nonnull final PersonId requesterId,
                                         final boolean accepted,
                                         final boolean sendMailNotification) {
    _adminId = adminId;
    _entityId = entityId;
    _requesterId = requesterId;
    _accepted = accepted;
    _sendMailNotification = sendMailNotification;
  }

  @Nonnull
  public PersonId getAdminId() {
    return _adminId;
  }

  @Nonnull
  public PersonId getRequesterId() {
    return _requesterId;
  }

  @Nonnull
  public EntityId getEntityId() {
    return _entityId;
  }

  public boolean isAccepted() {
    return _accepted;
  }

  public boolean isSendMailNotification() {
    return _sendMailNotification;
  }
}
