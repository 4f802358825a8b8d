/*
 * Request-scoped bean that reads the tenant of the current HTTP request from a header, with one
 * instance per request bound to that request.
 */
package de.braretix.onx.rest.business;

import de.braretix.onx.container.shared.model.TenantId;

import jakarta.servlet.http.HttpServletRequest;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.annotation.RequestScope;

@RequestScope
@Component
public class CurrentRequest {

    private final HttpServletRequest _request;

    @Autowired
    public CurrentRequest(final HttpServletRequest request) {

        _request = request;
    }

    /**
     * A missing header throws, while an empty header means no tenant and returns null. Any other
     * value must parse as a TenantId, or an IllegalArgumentException quoting the value is thrown.
     */
    public @Nullable TenantId getTenantId() {

        final String tenantHeader = _request.getHeader("X-just-tenantId");
        if (tenantHeader == null) {
            throw new IllegalArgumentException("Missing X-just-tenant-id header");
        }
        if (tenantHeader.isEmpty()) {
            return null;
        }

        return TenantId.parseFromValueString(tenantHeader)
                       .orElseThrow(() -> new IllegalArgumentException(
                           "Invalid X-just-tenant-id: " + tenantHeader));
    }

}
