package de.braretix.api.scim.controller;

import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.business.TenantService;

import java.net.URI;

import org.springframework.stereotype.Component;

/** Computes the externally visible SCIM base path for a tenant. */
@Component
public class ScimBaseUriResolver {

  private final TenantService _tenantService;
  private final ServerUrlUtil _serverUrlUtil;

  public ScimBaseUriResolver(
      final TenantService tenantService, final ServerUrlUtil serverUrlUtil) {
    _tenantService = tenantService;
    _serverUrlUtil = serverUrlUtil;
  }

  /** Returns the externally visible SCIM URI for the given tenant and resource path. */
  public URI externalUri(final TenantId tenantId, final String path) {
    // The base URI depends on the tenant's subdomain, so each tenant gets its own domain prefix.
    // The tenant is looked up on every call, with no caching here.
    final String subdomain = _tenantService.getSubdomain(tenantId);
    return ScimSchemaConfig.externalUri(_serverUrlUtil.getSystemDomainPrefix(subdomain), path);
  }
}
