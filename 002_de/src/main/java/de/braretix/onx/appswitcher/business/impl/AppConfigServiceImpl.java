/*
 * Builds the list of apps a user sees in the app switcher, each with an initial visibility. If the
 * context has no tenant, it runs the ADMIN_MANAGE_TENANTS check and returns a single fixed admin
 * entry. With a tenant, it loads the tenant's core and external app configs and the app
 * placements. It passes the placement roles plus the tenant manage role to the permission
 * connector's filterRoles and treats the result as the roles the user holds. It then keeps only
 * placements for those roles, picks one placement type per app, converts each app to a user config
 * and sorts the list by position.
 */
package de.braretix.onx.appswitcher.business.impl;

import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Streams;

import de.braretix.onx.ada.AdaAppConfigService;
import de.braretix.onx.ada.model.AdaAppId;
import de.braretix.onx.ada.model.AdaExternalAppConfigClient;
import de.braretix.onx.ada.model.AppPlacementType;
import de.braretix.onx.ada.model.DBAdaAppConfig;
import de.braretix.onx.ada.model.DBAdaAppConfigPlacement;
import de.braretix.onx.ada.model.DBAdaCoreAppConfig;
import de.braretix.onx.ada.model.DBAdaExternalAppConfig;
import de.braretix.onx.ada.model.OpenUrlIn;
import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.UserAppConfig;
import de.braretix.onx.appswitcher.model.UserCoreAppConfig;
import de.braretix.onx.appswitcher.model.UserExternalAppConfig;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.TenantId;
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
public class AppConfigServiceImpl
  implements AppConfigService
{

  /**
   * Used as both the home-screen color and the app color of the tenant-less admin entry.
   */
  private static final String ADMIN_APP_COLOR = "#016571";

  private final PermissionRequestConnector _permissionRequestConnector;

  private final AdaAppConfigService _adaAppConfigService;

  @Autowired
  public AppConfigServiceImpl(
      final PermissionRequestConnector permissionRequestConnector,
      final AdaAppConfigService adaAppConfigService)
  {
    _permissionRequestConnector = permissionRequestConnector;
    _adaAppConfigService = adaAppConfigService;
  }

  @Override
  public ImmutableList<UserAppConfig> getAvailableAppConfigs(final AuthorizationCheckContextWithUserId authCtx)
  {
    // Delegates with a null client, so getExternalAppConfigs receives null instead of a
    // one-element client set.
    return getAvailableAppConfigs(authCtx, null);
  }

  @Override
  public ImmutableList<UserCoreAppConfig> getAvailableCoreAppsConfigs(final AuthorizationCheckContextWithUserId authCtx)
  {
    // Reuses the sorted full list; filter and map keep stream order, so core entries stay sorted
    // by position.
    return getAvailableAppConfigs(authCtx).stream()
        .filter(app -> app instanceof UserCoreAppConfig)
        .map(app -> (UserCoreAppConfig) app)
        .collect(ImmutableList.toImmutableList());
  }

  @Override
  public ImmutableList<UserAppConfig> getAvailableAppConfigs(
      final AuthorizationCheckContextWithUserId authCtx,
      final @Nullable AdaExternalAppConfigClient client)
  {
    final Optional<TenantId> optionalTenantId = authCtx.getOptionalTenantId();

    // without a tenant only tenant administrators get the admin app
    if (optionalTenantId.isEmpty())
    {
      // This branch reads no tenant data. It returns only the fixed admin entry after the check on
      // the context.
      authCtx.check(StaticAction.ADMIN_MANAGE_TENANTS);
      return createAdaAppConfig();
    }

    final TenantId tenantId = optionalTenantId.get();

    final List<DBAdaCoreAppConfig> coreApps = _adaAppConfigService.getCoreAppConfigs(tenantId);
    // A non-null client narrows the external apps through a single-element set; a null client is
    // passed on as null.
    final List<DBAdaExternalAppConfig> externalApps = _adaAppConfigService.getExternalAppConfigs(tenantId, client != null ? Set.of(client) : null);
    // Core apps come first here. The later sort is stable on this ordered stream, so apps with
    // equal positions keep this order.
    final List<DBAdaAppConfig> allApps = Streams.concat(coreApps.stream(), externalApps.stream()).toList();

    final ImmutableSet<DBAdaAppConfigPlacement> appPlacements = _adaAppConfigService.getAppPlacementsForTenant(tenantId);

    final Stream<Role> configuredRoles = appPlacements.stream()
        .map(DBAdaAppConfigPlacement::getRole);
    final Role tenantManageRole = Role.manage(tenantId.asString());
    // The tenant manage role is always checked, even when no placement uses it, so tenant managers
    // are recognised. The Set drops the duplicate when a placement already carries that role.
    final Set<Role> rolesToCheck = Streams.concat(configuredRoles, Stream.of(tenantManageRole)).collect(Collectors.toSet());
    // The user's profile role is passed as the second argument. The returned set decides both
    // which placements count and whether the user is a tenant manager.
    final ImmutableSet<Role> allowedRoles = _permissionRequestConnector.filterRoles(rolesToCheck, Set.of(Role.profileRole(authCtx.getUserId().getId())));

    // Placements whose role is not among the allowed roles are dropped here, before grouping.
    final Set<DBAdaAppConfigPlacement> placementsForUser = appPlacements.stream()
        .filter(p -> allowedRoles.contains(p.getRole()))
        .collect(Collectors.toSet());
    // For an app with no kept placement, get returns an empty list rather than null;
    // getStrongestPlacement relies on that.
    final ImmutableListMultimap<AdaAppId, DBAdaAppConfigPlacement> placementsByApp = Multimaps.index(placementsForUser, DBAdaAppConfigPlacement::appId);

    // Entries are sorted by position in ascending order, with null positions placed last.
    return allApps.stream()
        .map(app -> {
          final AppPlacementType placement = getStrongestPlacement(
              placementsByApp.get(app.getId()),
              allowedRoles.contains(tenantManageRole)
          );
          // A null placement means the user gets no entry for this app. The null is removed by the
          // nonNull filter below.
          if (placement == null)
          {
            return null;
          }

          return convertToUserConfig(app, placement);
        })
        .filter(Objects::nonNull)
        .sorted(Comparator.comparing(UserAppConfig::getPosition, Comparator.nullsLast(Comparator.naturalOrder())))
        .collect(ImmutableList.toImmutableList());
  }

  /**
   * Forced visible at position 0 with no icon document. The app id and the logo URL both come from
   * the ADMIN simple name.
   */
  private ImmutableList<UserAppConfig> createAdaAppConfig()
  {
    return ImmutableList.of(
        new UserCoreAppConfig(
            CoreApp.ADMIN,
            "Admin",
            InitialVisibility.FORCED,
            new AppId(CoreApp.ADMIN.getSimpleName()),
            0,
            null,
            ImageUrlUtil.getAppSwitcherLogoUrl(CoreApp.ADMIN.getSimpleName()),
            ADMIN_APP_COLOR,
            ADMIN_APP_COLOR
        )
    );
  }

  /**
   * Core configs copy their fields across. For external configs, OpenUrlIn becomes two flags:
   * IFRAME sets the first and SAME_TAB the second, and any other value leaves both false. Any
   * other DBAdaAppConfig subtype throws IllegalArgumentException.
   */
  private UserAppConfig convertToUserConfig(final DBAdaAppConfig app, final AppPlacementType placement)
  {
    if (app instanceof DBAdaCoreAppConfig)
    {
      final CoreApp coreApp = ((DBAdaCoreAppConfig) app).getApp();
      return new UserCoreAppConfig(
          coreApp,
          app.getName(),
          convertPlacementToVisibility(placement),
          app.getId().toAppId(),
          ((DBAdaCoreAppConfig) app).getPosition(),
          app.getIconDocumentId(),
          app.getIconDefaultUrl(),
          app.getHomeScreenAppColor(),
          ((DBAdaCoreAppConfig) app).getAppColor()
      );
    }
    else if (app instanceof DBAdaExternalAppConfig externalApp)
    {
      return new UserExternalAppConfig(
          externalApp.getId().toAppId(),
          externalApp.getName(),
          externalApp.getUrl(),
          externalApp.getHomeScreenAppColor(),
          externalApp.getIconDocumentId(),
          externalApp.getOpenUrlIn() == OpenUrlIn.IFRAME,
          externalApp.getOpenUrlIn() == OpenUrlIn.SAME_TAB,
          convertPlacementToVisibility(placement),
          externalApp.getPosition(),
          externalApp.getIconDefaultUrl(),
          externalApp.getClients()
      );
    }
    else
    {
      throw new IllegalArgumentException(
          app.getClass() + " does not implement AdaAppConfig"
      );
    }
  }

  /**
   * A null argument would throw NullPointerException at the switch, which is why callers drop null
   * placements first.
   */
  private InitialVisibility convertPlacementToVisibility(final AppPlacementType placementType)
  {
    switch (placementType)
    {
      case RECOMMENDED:
        return InitialVisibility.VISIBLE;
      case MANDATORY:
        return InitialVisibility.FORCED;
      case OPTIONAL:
        return InitialVisibility.INVISIBLE;
      default:
        throw new IllegalArgumentException("Unknown Placement");
    }
  }

  private @Nullable AppPlacementType getStrongestPlacement(final List<DBAdaAppConfigPlacement> placements, final boolean isTenantManager)
  {
    // tenant managers see apps without placements as recommended
    if (placements.isEmpty())
    {
      return isTenantManager ? AppPlacementType.RECOMMENDED : null;
    }

    // The list is non-empty here, so get cannot fail. The winning type is the greatest in
    // AppPlacementType's declaration order. For example, if an app has two placements whose types
    // differ, the one declared later in the enum is used.
    return placements.stream()
        .map(DBAdaAppConfigPlacement::getType)
        .max(Comparator.naturalOrder())
        .get();
  }

}
