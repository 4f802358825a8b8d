/*
 * Builds the app switcher list for one user. The tenant's core and external app configs are
 * loaded, and the tenant's placements are narrowed to those whose role the permission service
 * grants to the user's profile role. Each app keeps its strongest remaining placement, which
 * becomes its initial visibility. An app left without a placement is dropped, unless the user
 * holds the tenant manage role, in which case it comes back as recommended. The result is sorted
 * by position with null positions last. A context without a tenant yields only a fixed admin entry
 * after an admin-manage-tenants check.
 */
package de.braretix.onx.appswitcher.business.impl;

import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Streams;

import de.braretix.onx.app.AppConfigService;
import de.braretix.onx.app.model.AppId;
import de.braretix.onx.app.model.AppPlacementType;
import de.braretix.onx.app.model.DBAppConfig;
import de.braretix.onx.app.model.DBAppConfigPlacement;
import de.braretix.onx.app.model.DBCoreAppConfig;
import de.braretix.onx.app.model.DBExternalAppConfig;
import de.braretix.onx.app.model.ExternalAppConfigClient;
import de.braretix.onx.app.model.OpenUrlIn;
import de.braretix.onx.appswitcher.business.AvailableAppConfigService;
import de.braretix.onx.appswitcher.model.UserAppConfig;
import de.braretix.onx.appswitcher.model.UserCoreAppConfig;
import de.braretix.onx.appswitcher.model.UserExternalAppConfig;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.permission.client.model.CoreApp;
import de.braretix.permission.client.model.Role;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AvailableAppConfigServiceImpl implements AvailableAppConfigService {
  /**
   * Used as both the home-screen colour and the app colour of the admin entry.
   */
  private static final String ADMIN_APP_COLOR = "#016571";
  private final PermissionRequestConnector _permissionRequestConnector;
  private final AppConfigService _appConfigService;

  @Autowired
  public AvailableAppConfigServiceImpl(
      final PermissionRequestConnector permissionRequestConnector,
      final AppConfigService appConfigService) {
    _permissionRequestConnector = permissionRequestConnector;
    _appConfigService = appConfigService;
  }

  /**
   * Delegates with no client, so the external-app lookup receives null instead of a client set.
   */
  @Override()
  public ImmutableList<UserAppConfig> getAvailableAppConfigs(
      final AuthorizationCheckContextWithUserId authCtx) {
    return getAvailableAppConfigs(authCtx, null);
  }

  /**
   * Runs the full listing and keeps only core entries; the admin-only result for a tenantless
   * context is a core entry too.
   */
  @Override()
  public ImmutableList<UserCoreAppConfig> getAvailableCoreAppsConfigs(
      final AuthorizationCheckContextWithUserId authCtx) {
    return getAvailableAppConfigs(authCtx)
        .stream()
        .filter(app -> app instanceof UserCoreAppConfig)
        .map(app -> (UserCoreAppConfig) app)
        .collect(ImmutableList.toImmutableList());
  }

  @Override()
  public ImmutableList<UserAppConfig> getAvailableAppConfigs(
      final AuthorizationCheckContextWithUserId authCtx,
      final @Nullable ExternalAppConfigClient client) {
    final var optionalTenantId = authCtx.getOptionalTenantId();

    if (optionalTenantId.isEmpty()) {
      // without a tenant only the admin app is shown
      authCtx.check(StaticAction.ADMIN_MANAGE_TENANTS);

      // The admin entry is built without reading any tenant data or placements.
      return createAdminAppConfig();
    }

    final TenantId tenantId = optionalTenantId.get();

    final List<DBCoreAppConfig> coreApps = _appConfigService.getCoreAppConfigs(tenantId);
    // A non-null client is wrapped in a one-element set, and a null client is passed through as
    // null.
    final List<DBExternalAppConfig> externalApps =
        _appConfigService.getExternalAppConfigs(tenantId, client != null ? Set.of(client) : null);

    // Core apps come before external apps here, but the final order comes from the position sort
    // below.
    final List<DBAppConfig> allApps = Streams.concat(coreApps.stream(), externalApps.stream())
                                          .toList();

    final ImmutableSet<DBAppConfigPlacement> appPlacements =
        _appConfigService.getAppPlacementsForTenant(tenantId);

    // Takes the role of every placement; duplicates collapse when the roles are collected into the
    // set below.
    final Stream<Role> configuredRoles = appPlacements.stream().map(DBAppConfigPlacement::getRole);
    final Role tenantManageRole = Role.manage(tenantId.asString());

    // Always request the tenant manage role too, to determine if the user is tenant manager.
    final Set<Role> rolesToCheck =
        Streams.concat(configuredRoles, Stream.of(tenantManageRole)).collect(Collectors.toSet());

    // Asks the permission service which candidate roles the user's profile role holds; only roles
    // in the returned set count as granted.
    final ImmutableSet<Role> allowedRoles =
        _permissionRequestConnector.filterRoles(rolesToCheck, Set.of(Role.profileRole(
            authCtx.getUserId().getId())));

    // A placement survives only if its own role was granted: with placements for roles A and B and
    // only A granted, B's placements are dropped.
    final Set<DBAppConfigPlacement> placementsForUser =
        appPlacements.stream()
            .filter(p -> allowedRoles.contains(p.getRole()))
            .collect(Collectors.toSet());

    // Groups the surviving placements by app id; get on the multimap returns an empty list for an
    // app with none, which getStrongestPlacement handles.
    final ImmutableListMultimap<AppId, DBAppConfigPlacement> placementsByApp =
        Multimaps.index(placementsForUser, DBAppConfigPlacement::appId);

    // Sorting is by position with nulls last; apps with equal positions keep their stream order
    // because sorted is stable on ordered streams.
    return allApps
        .stream()
        .map(app -> {
          // A null result means the user may not see this app, and the null is filtered out right
          // after the map.
          final var placement =
              getStrongestPlacement(
                  placementsByApp.get(app.getId()), allowedRoles.contains(tenantManageRole));

          if (placement == null) {
            return null;
          }

          return convertToUserConfig(app, placement);
        })
        .filter(Objects::nonNull)
        .sorted(Comparator.comparing(
            UserAppConfig::getPosition,
            Comparator.nullsLast(Comparator.naturalOrder())))
        .collect(ImmutableList.toImmutableList());
  }

  /**
   * Single entry with forced visibility, position 0 and no icon document; the admin short id
   * serves as app id and logo key.
   */
  private ImmutableList<UserAppConfig> createAdminAppConfig() {
    final var adminApp = CoreApp.ADMIN;

    return ImmutableList.of(
        new UserCoreAppConfig(
            adminApp,
            "Admin",
            InitialVisibility.FORCED,
            new AppId(adminApp.asShortId()),
            0,
            null,
            ImageUrlUtil.getAppSwitcherLogoUrl(adminApp.asShortId()),
            ADMIN_APP_COLOR,
            ADMIN_APP_COLOR));
  }

  /**
   * Chooses the user-facing type by the runtime class of the stored config and turns the placement
   * into an initial visibility.
   */
  private UserAppConfig convertToUserConfig(
      final DBAppConfig app, final AppPlacementType placement) {
    if (app instanceof DBCoreAppConfig) {
      final CoreApp coreApp = ((DBCoreAppConfig) app).getApp();
      // Position and app colour come from the core config; the other fields come from the shared
      // DBAppConfig accessors.
      return new UserCoreAppConfig(
          coreApp,
          app.getName(),
          convertPlacementToVisibility(placement),
          app.getId(),
          ((DBCoreAppConfig) app).getPosition(),
          app.getIconDocumentId(),
          app.getIconDefaultUrl(),
          app.getHomeScreenAppColor(),
          ((DBCoreAppConfig) app).getAppColor());
    } else {
      if (app instanceof final DBExternalAppConfig externalApp) {
        // The open mode becomes two flags: IFRAME sets the first, SAME_TAB sets the second, and
        // NEW_TAB leaves both false.
        return new UserExternalAppConfig(
            externalApp.getId(),
            externalApp.getName(),
            externalApp.getUrl(),
            externalApp.getHomeScreenAppColor(),
            externalApp.getIconDocumentId(),
            externalApp.getOpenUrlIn() == OpenUrlIn.IFRAME,
            externalApp.getOpenUrlIn() == OpenUrlIn.SAME_TAB,
            convertPlacementToVisibility(placement),
            externalApp.getPosition(),
            externalApp.getIconDefaultUrl(),
            externalApp.getClients());
      }
    }

    // Reached for any DBAppConfig that is neither a core nor an external config.
    throw new IllegalArgumentException(app.getClass() + " does not implement DBAppConfig");
  }

  /**
   * RECOMMENDED becomes VISIBLE, MANDATORY becomes FORCED and OPTIONAL becomes INVISIBLE.
   */
  private InitialVisibility convertPlacementToVisibility(final AppPlacementType placementType) {
    switch (placementType) {
      case RECOMMENDED -> {
        return InitialVisibility.VISIBLE;
      }
      case MANDATORY -> {
        return InitialVisibility.FORCED;
      }
      case OPTIONAL -> {
        return InitialVisibility.INVISIBLE;
      }
      // Any other placement value makes the whole listing fail.
      default -> {
        throw new IllegalArgumentException("Unknown Placement");
      }
    }
  }

  /**
   * Picks the greatest placement type by enum natural order, so the constant declared last in
   * AppPlacementType wins.
   */
  private @Nullable AppPlacementType getStrongestPlacement(
      final List<DBAppConfigPlacement> placements, final boolean isTenantManager) {
    if (placements.isEmpty()) {
      // Tenant managers get apps without placements as recommended.
      return isTenantManager ? AppPlacementType.RECOMMENDED : null;
    }
    // The list is non-empty here, so get on the max always finds a value.
    return placements.stream().map(DBAppConfigPlacement::getType).max(Comparator.naturalOrder())
        .get();
  }
}
