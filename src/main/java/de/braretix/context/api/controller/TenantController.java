/*
 * Exposes two tenant endpoints under /context/api/v1/tenant: one reads the caller's tenant id from
 * the injected authorization context, and one switches the caller to another tenant. A switch is
 * refused on subdomain hosts. Otherwise the tenant service performs it, and only on success does
 * the JWT cookie manager log the current authentication into the new tenant.
 */
package de.braretix.context.api.controller;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.security.jwt.JwtCookieManager;
import de.braretix.onx.tenant.business.TenantService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller to handle tenant interaction.
 */
@RestController
@RequestMapping(path = "/context/api/v1/tenant")
@Tag(name="Tenant")
public class TenantController {

    private final TenantService _tenantService;

    private final JwtCookieManager _jwtCookieManager;

    private final ServerUrlUtil _serverUrlUtil;

    @Autowired
    public TenantController(final TenantService tenantService, final JwtCookieManager jwtCookieManager,
                            final ServerUrlUtil serverUrlUtil) {
        _tenantService = tenantService;
        _jwtCookieManager = jwtCookieManager;
        _serverUrlUtil = serverUrlUtil;
    }

    @Operation(description = "Get current tenant id for the authorized user. The entityId parameter is ignored and only kept for backwards compatibility.")
    @RequestMapping(method = RequestMethod.GET)
    @Deprecated
    public @Nullable TenantId getCurrentTenantId(@AuthorizedContext AuthorizationContext authContext) {
        // Returns the tenant id held by the resolved context unchanged; it may be null, so clients
        // must handle an empty body.
        return authContext.getTenantId();
    }

    @Operation(description = "Switch tenant to given id")
    @RequestMapping(method = RequestMethod.PUT, path = "/change")
    public @Nullable ResponseEntity<String> switchToTenant(@RequestParam("tenantId") TenantId tenantId,
                                                           @AuthorizedContext AuthorizationContext authContext,
                                                           HttpServletRequest request,
                                                           HttpServletResponse response) {
        // The host check runs before any state change, so a request on a subdomain never reaches
        // the tenant service and leaves the cookies untouched.
        if (isSubdomainRequest(request)) {
            throw new PermissionDeniedException("switching tenant is not allowed on subdomain");
        }
        // A false result is reported as 500 with no body, and no cookie is issued for the new
        // tenant.
        final boolean switchedSuccessfully = _tenantService.switchToTenant(authContext, tenantId);
        if (switchedSuccessfully) {
            // Uses the authentication bound to the current request thread, so it must run in the
            // same thread after the switch has succeeded.
            _jwtCookieManager.autoLoginNewTenant(request, response, SecurityContextHolder.getContext().getAuthentication());
            return new ResponseEntity<>(HttpStatus.OK);
        } else {
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    private boolean isSubdomainRequest(HttpServletRequest request) {
        final String requestHost = request.getHeader("host");
        final String systemHost = _serverUrlUtil.getSystemDomain(null);
        // With system domain "example.org", host "a.example.org" gives true and host "example.org"
        // gives false. A missing header gives false, and so does "a.example.org:8080", because the
        // port suffix breaks endsWith.
        return requestHost != null && !requestHost.equals(systemHost) && requestHost.endsWith(systemHost);
    }
}
