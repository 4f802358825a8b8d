package de.braretix.api.scim.auth;

import de.braretix.onx.container.shared.model.TenantId;

/** Resolved per-request SCIM authorization context. */
public record ScimAuthorizationContext(TenantId tenantId) {}
