/*
 * Turns container entity details into the legacy EntityDetails record and converts entity types in
 * both directions through their names. Visible details arrive as an EntityDetails object and
 * non-visible ones as an EntityDetailsNotVisibleException. Both paths first fetch the current
 * user's role set through getRoles and then fill a twelve-argument constructor by position, so the
 * argument order must match the legacy constructor.
 */
package de.braretix.mobile.api.legacy.service;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.server.util.DateUtil;
import com.google.common.collect.ImmutableSet;

import de.braretix.mobile.api.legacy.model.EntityDetails;
import de.braretix.mobile.api.legacy.model.EntityType;
import de.braretix.mobile.api.legacy.model.EventAttendanceStatus;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.shared.model.EntityDetailsNotVisibleException;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Maps entities and entity types between the server model and the model of the older app
 * versions. The viewer's membership and event answer come from the viewer's member roles.
 */
@Component("MobileApiLegacyMapper")
@ParametersAreNonnullByDefault
public class LegacyMapper {

  /**
   * Resolves an entity logo to the image URL sent to the app.
   */
  private final UrlService _urlService;
  /**
   * Supplies the member map that getRoles reads for the current user.
   */
  private final EntityMemberService _entityMemberService;

  @Autowired
  public LegacyMapper(final UrlService urlService, final EntityMemberService entityMemberService) {
    _urlService = urlService;
    _entityMemberService = entityMemberService;
  }

  @Nonnull
  public EntityType toEntityType(final de.braretix.onx.container.shared.model.EntityType entityType) {
    // Only the name is copied, so no other property of the server type reaches the legacy model.
    return new EntityType(entityType.getName());
  }

  /**
   * @throws InvalidIdServiceException for a name no entity type has
   */
  @Nonnull
  public de.braretix.onx.container.shared.model.EntityType toLegacyEntityType(final EntityType entityType) {
    // The name is the only key, and a null result from the lookup is turned into the exception
    // below rather than returned.
    final de.braretix.onx.container.shared.model.EntityType type =
        de.braretix.onx.container.shared.model.EntityType.getEntityTypeByName(entityType.getName());
    if (type == null) {
      throw new InvalidIdServiceException("Invalid entity type " + entityType.getName());
    }
    return type;
  }

  @Nonnull
  public EntityDetails toEntityDetails(final de.braretix.onx.container.shared.model.EntityDetails details,
                                       final AuthorizationContext authContext) {
    // Roles are read once and shared by the membership, invitation and attendance fields below.
    final ImmutableSet<EntityMemberRole> roles = getRoles(details, authContext);
    // The fourth argument is true here and false in the fallback. Start and end are normalized
    // with the entity's own time zone before they are sent.
    return new EntityDetails(
        details.getId(),
        toEntityType(details.getType()),
        details.getName(),
        true,
        details.getDescription(),
        _urlService.getEntityImageUrl(details.getLogo()),
        DateUtil.normalizeDateWithoutTimezone(details.getStartAt(), details.getTimeZone()),
        DateUtil.normalizeDateWithoutTimezone(details.getEndAt(), details.getTimeZone()),
        details.getLocation(),
        EntityMemberRoles.isMember(roles),
        EntityMemberRoles.hasInvitation(roles),
        toEventAttendanceStatus(roles));
  }

  @Nonnull
  public EntityDetails toFallbackEntityDetails(final EntityDetailsNotVisibleException notVisible,
                                               final AuthorizationContext authContext) {
    // The exception exposes only id, type and name, so every content field is null. Attendance is
    // always NONE, even for a member who answered the event.
    final ImmutableSet<EntityMemberRole> roles = getRoles(notVisible, authContext);
    return new EntityDetails(
        notVisible.getId(),
        toEntityType(notVisible.getType()),
        notVisible.getName(),
        false,
        null,
        null,
        null,
        null,
        null,
        EntityMemberRoles.isMember(roles),
        EntityMemberRoles.hasInvitation(roles),
        EventAttendanceStatus.NONE);
  }

  @Nonnull
  private ImmutableSet<EntityMemberRole> getRoles(final de.braretix.onx.container.shared.model.EntityInfo entity,
                                                  final AuthorizationContext authContext) {
    // The whole member map of the entity is fetched, and the current user's entry is picked by
    // user id.
    final EntityMemberWithPerson member =
        _entityMemberService.getEntityMembersMappedByEntityId(entity.getId()).get(authContext.getUserId());
    // A user with no member entry gets an empty set, which gives NONE as attendance.
    return member == null ? ImmutableSet.of() : member.getRoles();
  }

  @Nonnull
  private static EventAttendanceStatus toEventAttendanceStatus(final ImmutableSet<EntityMemberRole> roles) {
    // The checks run in a fixed order, so when several answers are present ATTENDING beats
    // NOT_ATTENDING, which beats MAYBE_ATTENDING. For example, a set holding
    // EVENT_IS_NOT_ATTENDING and EVENT_IS_MAYBE_ATTENDING gives NOT_ATTENDING.
    if (roles.contains(EntityMemberRole.EVENT_IS_ATTENDING)) {
      return EventAttendanceStatus.ATTENDING;
    }
    if (roles.contains(EntityMemberRole.EVENT_IS_NOT_ATTENDING)) {
      return EventAttendanceStatus.NOT_ATTENDING;
    }
    if (roles.contains(EntityMemberRole.EVENT_IS_MAYBE_ATTENDING)) {
      return EventAttendanceStatus.MAYBE_ATTENDING;
    }
    return EventAttendanceStatus.NONE;
  }
}
