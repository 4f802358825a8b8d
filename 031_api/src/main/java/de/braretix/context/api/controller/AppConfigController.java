package de.braretix.context.api.controller;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;

import de.braretix.onx.ada.model.AdaExternalAppConfigClient;
import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.AppConfig;
import de.braretix.onx.appswitcher.model.UserAppConfig;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.permission.client.model.Role;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Endpoints under /context/api/v1/appConfig. Every endpoint except availableApps requires system
 * administration, and those admin endpoints are deprecated for removal.
 */
@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/context/api/v1/appConfig")
@Tag(name = "App Configurations")
public class AppConfigController {
  private final AppConfigService _appConfigService;

  @Autowired
  public AppConfigController(final AppConfigService appConfigService) {
    _appConfigService = appConfigService;
  }

  /**
   * Get all app configurations.
   *
   * @param authContext the current users authorization context
   * @return the currently configured app configurations
   * @deprecated to be removed
   */
  @Deprecated(forRemoval = true)
  @RequestMapping(method = RequestMethod.GET, path = "/apps")
  @Operation(
      description =
          "Get all app configurations. This is the system wide configuration, only accessible by"
              + " system administrators.")
  public @Nonnull ImmutableList<AppConfig> getAppConfigs(
      @AuthorizedContext final AuthorizationContext authContext) {
    // The permission check must stay ahead of the service call so that nothing is read for a
    // caller without system administration.
    authContext.check(StaticAction.ADMIN_SYSTEM_ADMINISTRATION);
    return _appConfigService.getAllAppConfigs();
  }

  /**
   * Update the app configurations.
   *
   * @param newAppConfigs the new app configurations
   * @param authContext the current users authorization context
   * @return the new app configurations for convenience
   * @deprecated to be removed
   */
  @Deprecated(forRemoval = true)
  @RequestMapping(method = RequestMethod.PUT, path = "/apps")
  @Operation(
      description =
          "Set the app configurations and return the new app configurations"
      )
  public @Nonnull ImmutableList<AppConfig> setAppConfigs(
      @RequestBody final ImmutableList<AppConfig> newAppConfigs,
      @AuthorizedContext final AuthorizationContext authContext) {
    authContext.check(StaticAction.ADMIN_SYSTEM_ADMINISTRATION);
    _appConfigService.setAllAppConfigs(newAppConfigs);
    // The response is read back from the service rather than echoing the request body, so it shows
    // what was actually stored.
    return _appConfigService.getAllAppConfigs();
  }

  /**
   * Gets the initial app visibility configurations of the provided tenantId. If no tenantId is provided
   * the 'default' visibilities are selected.
   *
   * @param tenantId      the tenant the visibilities should apply to.
   * @param authContext   the current users authorization context
   * @return the initial visibilities
   * @deprecated to be removed
   */
  @Deprecated(forRemoval = true)
  @RequestMapping(method = RequestMethod.GET, path = "/visibilities")
  @Operation(
      description = "Get the app initial visibility configurations for the given tenantId.\n"
          + "If no tenantId is defined, we will return the tenant independent app initial visibility "
          + "configurations."
      )
  public@Nonnull ImmutableTable<Role, AppId, InitialVisibility> getInitialAppVisibilityConfigurations(
      @RequestParam(value = "tenantId", required = false)
      @Nullable final TenantId tenantId,
      @AuthorizedContext final AuthorizationContext authContext) {
    // Only the check is needed here. A null tenantId is passed straight through to the service,
    // which picks the tenant-independent set.
    authContext.check(StaticAction.ADMIN_SYSTEM_ADMINISTRATION);
    return _appConfigService.getInitialAppVisibilityConfigsByTenant(tenantId);
  }

  /**
   * Update the initial app visibility configurations of a provided tenantId. If no tenantId is provided
   * the 'default' configurations are set.
   *
   * @param tenantId              the tenant the visibilities should apply to.
   * @param newVisibilityConfigs  the new visibilities
   * @param authContext           the current users authorization context
   * @return the (new) visibilities
   * @deprecated to be removed
   */
  @Deprecated(forRemoval = true)
  @RequestMapping(method = RequestMethod.PUT, path = "/visibilities")
  @Operation(
      description = "Set the app initial visibility configurations for the given tenantId.\n"
          + "If no tenantId is defined, we will set the tenant independent "
          + "app initial visibility configurations.\n"
  )
  public @Nonnull ImmutableTable<Role, AppId, InitialVisibility> setInitialAppVisibilityConfigurations(
      @RequestParam(value = "tenantId", required = false)
      @Nullable final TenantId tenantId,
      @RequestBody final ImmutableMap<Role, ImmutableMap<AppId, InitialVisibility>> newVisibilityConfigs,
      @AuthorizedContext final AuthorizationContext authContext) {
    authContext.check(StaticAction.ADMIN_SYSTEM_ADMINISTRATION);
    // The body arrives as nested maps (role to app to visibility) because that is how it is shaped
    // in JSON. It is flattened into a table before saving, and the saved table is then read back
    // for the same tenantId.
    _appConfigService.setInitialAppVisibilityConfigsByTenant(tenantId, convertToTable(newVisibilityConfigs));
    return _appConfigService.getInitialAppVisibilityConfigsByTenant(tenantId);
  }

  /**
   * Flattens a row-to-column-to-value map into a table. For example, {R1: {A: V1, B: V2}, R2: {A:
   * V3}} gives three cells. An empty outer map gives an empty table, and a row whose inner map is
   * empty leaves no trace in the result. A (row, column) pair cannot repeat, because map keys are
   * unique, so build() never sees the duplicate cells that Guava would reject.
   */
  private static @Nonnull <R, C, V> ImmutableTable<R, C, V> convertToTable(final ImmutableMap<R, ImmutableMap<C, V>> data) {
    final ImmutableTable.Builder<R, C, V> builder = ImmutableTable.builder();
    for (var rowEntry : data.entrySet()) {
      for (var columnEntry : rowEntry.getValue().entrySet()) {
        builder.put(rowEntry.getKey(), columnEntry.getKey(), columnEntry.getValue());
      }
    }
    return builder.build();
  }

  /**
   * Gets the initial app visibility configurations of the provided role and tenantId. If no tenantId is provided
   * the 'default' visibilities are selected.
   *
   * @param roleAsString the Role the visibilities should apply to.
   * @param tenantId   the tenant the visibilities should apply to.
   * @param authContext   the current users authorization context
   * @return the initial visibilities of the role
   * @deprecated to be removed
   */
  @Deprecated(forRemoval = true)
  @RequestMapping(method = RequestMethod.GET, path = "/visibilities/{role}")
  @Operation(
      description = "Get the app initial visibility configurations for the given role and tenantId.\n"
          + "If no tenentId is defined, we will return the tenant independant app initial visibility "
          + "configurations.")
  public @Nonnull ImmutableMap<AppId, InitialVisibility> getInitialAppVisibilityConfigurationsByRoleAndTenant(
      @PathVariable("role") final String roleAsString,
      @RequestParam(value = "tenantId", required = false) @Nullable final TenantId tenantId,
      @AuthorizedContext final AuthorizationContext authContext) {
    authContext.check(StaticAction.ADMIN_SYSTEM_ADMINISTRATION);
    // row() on an ImmutableTable returns an empty map, not null, when the role has no entries for
    // that tenant.
    return _appConfigService.getInitialAppVisibilityConfigsByTenant(tenantId).row(Role.create(roleAsString));
  }

  /**
   * Update the initial app visibility configurations of a provided role and tenantId. If no tenantId is provided
   * the 'default' configurations are set.
   *
   * @param roleAsString              the role the visibilities should apply to.
   * @param tenantId              the tenant the visibilities should apply to.
   * @param newRoleVisibilityConfigs the new visibilities for the provided role
   * @param authContext           the current users authorization context
   * @return the (new) visibilities
   * @deprecated to be removed
   */
  @Deprecated(forRemoval = true)
  @RequestMapping(method = RequestMethod.PUT, path = "/visibilities/{role}")
  @Operation(
      description = "Set the app initial visibility configurations for the given role and tenantId.\n"
          + "If no tenentId is defined, we will set the tenant independant app initial visibility "
          + "configurations.\n"
  )
  public @Nonnull ImmutableMap<AppId, InitialVisibility> setInitialAppVisibilityConfigurationsByRoleAndTenant(
      @PathVariable("role") final String roleAsString,
      @RequestParam(value = "tenantId", required = false) @Nullable final TenantId tenantId,
      @RequestBody final ImmutableMap<AppId, InitialVisibility> newRoleVisibilityConfigs,
      @AuthorizedContext final AuthorizationContext authContext) {
    authContext.check(StaticAction.ADMIN_SYSTEM_ADMINISTRATION);
    // The Role is built once so that the write and the read-back use the same key.
    final Role role = Role.create(roleAsString);
    _appConfigService.setInitialAppVisibilityConfigsForRoleAndTenant(role, tenantId, newRoleVisibilityConfigs);
    // The whole tenant table is re-read and only this role's row is returned. A role saved with an
    // empty map therefore reads back as an empty map.
    return _appConfigService.getInitialAppVisibilityConfigsByTenant(tenantId).row(role);
  }

  /**
   * Allows the frontend to get the applications the current user is allowed to use.
   *
   * @param client the client which calls the api
   * @param authContext the authorization context of the current user
   * @return the configurations
   */
  @RequestMapping(method = RequestMethod.GET, path = "/availableApps")
  @Operation(
      description = "Get all available apps for the current user and the "
          + "given tenantId on available client: [DESKTOP, MOBILE]. If no tenantId is defined, the default tenantId of the "
          + "current user will be used.")
  public @Nonnull ImmutableList<UserAppConfig> getAvailableApps(
      @RequestParam(value = "client", required = false)
      final AdaExternalAppConfigClient client,
      @AuthorizedContext final AuthorizationContext authContext) {
    // No permission check is made here. The full authorization context goes to the service, and
    // client is null when the request parameter is omitted.
    return _appConfigService.getAvailableAppConfigs(authContext, client);
  }
}
