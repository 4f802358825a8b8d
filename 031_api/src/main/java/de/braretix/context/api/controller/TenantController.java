package de.braretix.context.api.controller;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.security.jwt.JwtCookieManager;
import de.braretix.onx.tenant.business.TenantService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Tenant lookup and switching for the current user. Switching also renews the login cookie for the
 * new tenant.
 */
@RestController
@RequestMapping(path = "/context/api/v1/tenant")
@ParametersAreNonnullByDefault
@Tag(name = "Tenant")
public class TenantController {

  private final TenantService _tenantService;
  private final JwtCookieManager _jwtCookieManager;

  @Autowired
  public TenantController(final TenantService tenantService, final JwtCookieManager jwtCookieManager) {
    _tenantService = tenantService;
    _jwtCookieManager = jwtCookieManager;
  }

  /**
   * retrieve current tenant id
   *
   * @deprecated because it's identical to calling {@link AuthorizationContext#getTenantId()}
   *
   * @param entityId    This parameter is ignored. It should be removed but is still present for
   *                    backwards compatibility.
   * @param authContext the authorization context of the current user
   * @return the tenant id of the current user
   */
  @Operation(description = "Get current tenant id for the authorized user. The entityId parameter is ignored and only kept"
          + " for backwards compatibility.")
  @RequestMapping(method = RequestMethod.GET)
  @Deprecated
  public @CheckForNull TenantId getCurrentTenantId(@Nullable @RequestParam(name = "rootEntityId",
          required = false) final EntityId entityId,
                                                   @AuthorizedContext final AuthorizationContext authContext) {
    // The rootEntityId parameter has no effect. The result comes only from the authorization
    // context and may be null.
    return authContext.getTenantId();
  }

  /**
   * Switches the current user into the context of the tenant with the given id and renews the login
   * for that tenant.
   *
   * @param tenantId    the tenantId to switch to
   * @param authContext the authorization context of the current user
   * @return OK if switched successfully, otherwise INTERNAL_SERVER_ERROR
   */
  @Operation(description = "Switch tenant to given id")
  @RequestMapping(method = RequestMethod.PUT, path = "/change")
  public @CheckForNull ResponseEntity<String> switchToTenant(@RequestParam final TenantId tenantId,
                                                             @AuthorizedContext final AuthorizationContext authContext,
                                                      final HttpServletRequest request, final HttpServletResponse response) {
    // The tenant switch must happen before the cookie renewal. The cookie is only reissued when
    // the switch reports success, using the authentication currently held in the Spring Security
    // context.
    final boolean switchedSuccessfully = _tenantService.switchToTenant(authContext, tenantId);
    if (switchedSuccessfully) {
      _jwtCookieManager.autoLoginNewTenant(request, response, SecurityContextHolder.getContext().getAuthentication());
      return new ResponseEntity<>(HttpStatus.OK);
    }
    // A failed switch is reported as a 500 with no body, whatever the reason, and the login cookie
    // is left untouched.
    return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
  }
}
