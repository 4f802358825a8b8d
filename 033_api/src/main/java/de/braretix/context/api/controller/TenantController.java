/*
 * Serves two tenant endpoints under one base path: a deprecated GET that reads the tenant id
 * straight from the resolved authorization context, and a PUT that asks the tenant service to
 * switch tenants. When the switch succeeds, the controller refreshes the login cookie using the
 * current Spring Security authentication, so later requests carry the new tenant. When it fails,
 * the caller gets only a status code.
 */
package de.braretix.context.api.controller;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.security.jwt.JwtCookieManager;
import de.braretix.onx.tenant.business.TenantService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.CheckForNull;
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

@RestController
@RequestMapping(path = "/context/api/v1/tenant")
@ParametersAreNonnullByDefault
@Tag(name = "Tenant")
public class TenantController {
    private final TenantService _tenantService;
    private final JwtCookieManager _jwtCookieManager;

    @Autowired
    public TenantController(TenantService tenantService, JwtCookieManager jwtCookieManager) {
        _tenantService = tenantService;
        _jwtCookieManager = jwtCookieManager;
    }

    @Operation(description = "Get current tenant id for the authorized user. The entityId parameter is ignored and only kept for backwards compatibility.")
    @RequestMapping(method = RequestMethod.GET)
    @Deprecated
    @CheckForNull
    public TenantId getCurrentTenantId(@AuthorizedContext AuthorizationContext authContext) {
        // Returns null when the authorization context holds no tenant, which the nullable
        // annotation allows.
        return authContext.getTenantId();
    }

    @Operation(description = "Switch tenant to given id")
    @RequestMapping(method = RequestMethod.PUT, path = "/change")
    @CheckForNull
    public ResponseEntity<String> switchToTenant(@RequestParam TenantId tenantId,
            @AuthorizedContext AuthorizationContext authContext, HttpServletRequest request,
            HttpServletResponse response) {
        // The switch runs first, and the cookie is refreshed only after it succeeds, so a failed
        // switch leaves the existing login untouched.
        boolean switchedSuccessfully = _tenantService.switchToTenant(authContext, tenantId);
        if (switchedSuccessfully) {
            // The authentication is read from the thread-bound security context at this moment,
            // not from the authorization context passed in.
            _jwtCookieManager.autoLoginNewTenant(request, response,
                    SecurityContextHolder.getContext().getAuthentication());
            return new ResponseEntity<>(HttpStatus.OK);
        }
        // A false result from the service becomes a 500 with an empty body, and the response does
        // not say why the switch failed.
        return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
    }
}
