/*
 * Carries an invitation to an entity for display: the entity badge, an optional inviting person
 * and an optional message. Two Guava functions read the entity type and a never-null entity name
 * from a badge, for use when transforming or ordering lists of invitations.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EntityInvitationBadge implements Serializable {

  /**
   * Returns null for null input, but throws NullPointerException if the entity badge itself is
   * null, as it is after the no-argument constructor.
   */
  public static final Function<EntityInvitationBadge, EntityType> GET_TYPE =
      new Function<EntityInvitationBadge, EntityType>() {
        @Override
        public EntityType apply(EntityInvitationBadge input) {
          return input != null ? input.getEntityBadge().getType() : null;
        }
      };

  /**
   * Falls back to the empty string when the input or the entity name is null, so callers can
   * compare names without null checks.
   */
  public static final Function<EntityInvitationBadge, String> GET_ENTITY_NAME_NONNULL =
      new Function<EntityInvitationBadge, String>() {
        @Override
        public String apply(EntityInvitationBadge input) {
          final String result = input != null ? input.getEntityBadge().getName() : null;

          return MoreObjects.firstNonNull(result, "");
        }
      };

  private static final long serialVersionUID = 1;

  private EntityBadge _entityBadge;
  private PersonTeaserModel _inviter;
  private String _inviteMessage;

  @Deprecated
  public EntityInvitationBadge() {}

  public EntityInvitationBadge(
      @Nonnull EntityBadge entityBadge,
      @Nullable PersonTeaserModel inviter,
      @Nullable String inviteMessage) {
    _entityBadge = entityBadge;
    _inviter = inviter;
    _inviteMessage = inviteMessage;
  }

  @Nonnull
  public EntityBadge getEntityBadge() {
    return _entityBadge;
  }

  @CheckForNull
  public PersonTeaserModel getInviter() {
    return _inviter;
  }

  @CheckForNull
  public String getInviteMessage() {
    return _inviteMessage;
  }

  /**
   * @return nicely formatted string of bean with all fields;
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("entityBadge", _entityBadge)
        .add("inviter", _inviter)
        .add("inviteMessage", _inviteMessage)
        .toString();
  }

}
