/*
 * Represents a tenant as a parameterless role whose name is the tenant id's string form, created
 * only through of(). The tenant id is also passed to the immutable-equality superclass. Unlike the
 * static roles, this name comes from data, not from an enum constant.
 */
package de.braretix.onx.authorization.business;

import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;
import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Role for tenants, named by the tenant id.
 */
@ParametersAreNonnullByDefault
public final class TenantRole extends AbstractImmutableEqualsObject
    implements Role {

    private final TenantId _tenantId;

    private TenantRole(final TenantId tenantId) {
        super(tenantId);
        _tenantId = tenantId;
    }

    public static TenantRole of(final TenantId tenantId) {
        return new TenantRole(tenantId);
    }

    @Override
    public NameAndParam getNameAndParam() {
        return new NameAndParam(this, null);
    }

    @Override
    public String getName() {
        // For a given tenant this is the tenant id's string, so two roles built from ids with
        // equal strings report the same name.
        return _tenantId.asString();
    }

    /**
     * The parameter is ignored and this same instance comes back, as with the static roles.
     */
    @Override
    public Authority create(@Nullable final String param) {
        return this;
    }

}
