/*
 * Thin repository over TenantInvitationMapper: reads hand the mapper's result back unchanged, and
 * the upsert unpacks an invitation into the mapper's four separate parameters.
 */
package de.braretix.onx.tenantinvitation.persistence;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenantinvitation.model.TenantInvitation;

import java.util.Set;

import org.jspecify.annotations.Nullable;
import org.springframework.stereotype.Repository;

@Repository
public class TenantInvitationDao {

    private final TenantInvitationMapper _mapper;

    public TenantInvitationDao( final TenantInvitationMapper mapper ) {
        _mapper = mapper;
    }

    @Nullable
    public Set<TenantInvitation> getAllByTenant( final TenantId tenantId ) {
        // May return null; callers in TenantInvitationService treat null like an empty set.
        return _mapper.getAllByTenant( tenantId );
    }

    @Nullable
    public Set<TenantInvitation> getTenantInvitationCode( final String tenantInvitationCode ) {
        return _mapper.getTenantInvitationCode( tenantInvitationCode );
    }

    /**
     * Keyed on tenant id and code together, so saving an existing pair only changes its flags.
     */
    public void upsertTenantInvitation( final TenantInvitation tenantInvitation ) {
        _mapper.upsertTenantInvitation( tenantInvitation.getTenantId(),
                tenantInvitation.getTenantInvitationCode(),
                tenantInvitation.isEmailVerificationEnabled(),
                tenantInvitation.isBlockUserAfterRegistration() );
    }

    /**
     * Removes every invitation of the tenant, whatever its code.
     */
    public void deleteTenantInvitation( final TenantId tenantId ) {
        _mapper.deleteTenantInvitation( tenantId );
    }

}
