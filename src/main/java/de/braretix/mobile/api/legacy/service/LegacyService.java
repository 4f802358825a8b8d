/*
 * Adapts the entity platform services to the legacy mobile API. It resolves app ids to a CoreApp,
 * translates between legacy and platform entity types through LegacyMapper, and routes attendance
 * and membership changes to the workflow services. Both mutating methods make their workflow call
 * first and then reload the entity through getEntityDetails, so the caller receives the state
 * after the change. Entities the caller may not see come back as fallback details rather than as
 * an exception.
 */
package de.braretix.mobile.api.legacy.service;

import static com.google.common.collect.ImmutableSet.toImmutableSet;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.mobile.api.legacy.model.EntityDetails;
import de.braretix.mobile.api.legacy.model.EntityType;
import de.braretix.mobile.api.legacy.model.EntityTypeConfig;
import de.braretix.mobile.api.legacy.model.EventAttendanceStatus;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.container.business.EntityDetailsService;
import de.braretix.onx.container.business.EntityEventWorkflowService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityMemberWorkflowService;
import de.braretix.onx.container.shared.model.EntityDetailsNotVisibleException;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("MobileApiLegacyService")
@ParametersAreNonnullByDefault
public class LegacyService {

  private final LegacyMapper _legacyMapper;

  /**
   * Read only for the SOCIAL app, where it limits which activated entity types the legacy API
   * exposes.
   */
  private final Settings _settings;

  private final EntityConfigService _entityConfigService;

  private final EntityDetailsService _entityDetailsService;

  private final EntityEventWorkflowService _entityEventWorkflowService;

  private final EntityMemberWorkflowService _entityMemberWorkflowService;

  private final EntityMemberService _entityMemberService;

  @Autowired
  public LegacyService(LegacyMapper legacyMapper,
                       Settings settings,
                       EntityConfigService entityConfigService,
                       EntityDetailsService entityDetailsService,
                       EntityEventWorkflowService entityEventWorkflowService,
                       EntityMemberWorkflowService entityMemberWorkflowService,
                       EntityMemberService entityMemberService) {
    _legacyMapper = legacyMapper;
    _settings = settings;
    _entityConfigService = entityConfigService;
    _entityDetailsService = entityDetailsService;
    _entityEventWorkflowService = entityEventWorkflowService;
    _entityMemberWorkflowService = entityMemberWorkflowService;
    _entityMemberService = entityMemberService;
  }

  @Nonnull
  public ImmutableSet<EntityType> getSupportedEntityTypes(String appId) {
    // Resolving the app first means an unknown id throws InvalidIdServiceException before any
    // entity configuration is read.
    var app = appById(appId);

    ImmutableSet<de.braretix.onx.container.shared.model.EntityType> types =
        _entityConfigService.getOrderedActivatedEntityTypes();

    // For SOCIAL the result holds only types that are both listed in settings and activated, and
    // Guava's intersection view iterates in the settings' order. For any other app, all activated
    // types are returned in their configured order.
    Set<de.braretix.onx.container.shared.model.EntityType> legacyEntityTypes = app == CoreApp.SOCIAL
        ? Sets.intersection(_settings.getSupportedLegacyEntityTypes(), types)
        : types;

    return legacyEntityTypes.stream()
                            .map(_legacyMapper::toEntityType)
                            .collect(toImmutableSet());
  }

  @Nonnull
  public EntityTypeConfig getEntityTypeConfig(EntityType entityType) {
    // A type counts as an event when its duration time option is anything other than OFF.
    return new EntityTypeConfig(isEvent(_legacyMapper.toLegacyEntityType(entityType)));
  }

  @Nonnull
  public EntityDetails getEntityDetails(EntityId id, AuthorizationContext authContext) {
    try {
      var legacyEntityDetails = _entityDetailsService.getDetailsById(id, authContext);
      return _legacyMapper.toEntityDetails(legacyEntityDetails, authContext);
    } catch (EntityDetailsNotVisibleException e) {
      return _legacyMapper.toFallbackEntityDetails(e, authContext);
    }
  }

  @Nonnull
  public EntityDetails updateEventAttendanceStatus(EntityId id,
                                                   EventAttendanceStatus newStatus,
                                                   AuthorizationContext authContext) {
    // NONE withdraws the caller's response entirely by leaving the event, which differs from
    // NOT_ATTENDING, an explicit decline.
    switch (newStatus) {
      case ATTENDING ->
          _entityEventWorkflowService.attendEvent(id, authContext);
      case NOT_ATTENDING ->
          _entityEventWorkflowService.dontAttendEvent(id, authContext);
      case MAYBE_ATTENDING ->
          _entityEventWorkflowService.maybeAttendEvent(id, authContext);
      case NONE ->
          _entityEventWorkflowService.leaveEvent(id, authContext);
    }
    // Reloading after the workflow call gives the client the updated attendance in a single round
    // trip.
    return getEntityDetails(id, authContext);
  }

  @Nonnull
  public EntityDetails updateMembership(EntityId id, boolean joining, AuthorizationContext authContext) {
    // The caller's member record is looked up by user id; it is null when the caller has no
    // relation to the entity, and that counts as having no invitation.
    var memberInfo = _entityMemberService.getEntityMembersMappedByEntityId(id).get(authContext.getUserId());
    boolean hasInvitation = memberInfo != null && EntityMemberRoles.hasInvitation(memberInfo.getRoles());

    // An invitation changes both directions: joining with an invitation accepts it, and leaving
    // with one rejects it. Without an invitation, joining is a plain join and leaving removes the
    // caller's own membership.
    if (hasInvitation && joining) {
      _entityMemberWorkflowService.acceptInvitation(id, authContext);
    } else if (!hasInvitation && joining) {
      _entityMemberWorkflowService.joinEntity(id, authContext);
    } else if (hasInvitation) {
      _entityMemberWorkflowService.rejectInvitationToEntity(id, authContext);
    } else {
      _entityMemberWorkflowService.leaveEntity(id, authContext.getUserId(), authContext);
    }
    return getEntityDetails(id, authContext);
  }

  /////////////
  // PRIVATE //
  /////////////

  @Nonnull
  private ImmutableSet<de.braretix.onx.container.shared.model.EntityType> activatedEntityTypes(List<EntityType> entityTypes) {
    // Maps each legacy type to its platform type and keeps only activated ones. Because the result
    // is a set, legacy types that map to the same platform type collapse into one entry.
    return entityTypes.stream()
                      .map(_legacyMapper::toLegacyEntityType)
                      .filter(_entityConfigService::entityTypeActivated)
                      .collect(toImmutableSet());
  }

  private boolean isEvent(de.braretix.onx.container.shared.model.EntityType entityType) {
    return _entityConfigService.getDurationTimeOption(entityType) != EntityDurationTimeOption.OFF;
  }

  @Nonnull
  private CoreApp appById(String appId) {
    // The match is an exact, case-sensitive comparison against each app's simple name.
    return Arrays.stream(CoreApp.values())
                 .filter(app -> app.getSimpleName().equals(appId))
                 .findAny()
                 .orElseThrow(() -> new InvalidIdServiceException("Invalid app ID " + appId));
  }

}
