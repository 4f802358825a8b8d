/*
 * Resolves invitation codes to invitations and reads per-tenant registration flags, passing writes
 * straight to TenantInvitationDao. A code lookup fetches every row with that code, keeps those
 * whose code matches exactly and whose tenant fits the current request, and takes the first one;
 * no match ends in PermissionDeniedException. The flag checks are true when any invitation of the
 * tenant sets the flag, and false when the tenant has none.
 */
package de.braretix.onx.tenantinvitation.business.impl;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.rest.business.CurrentRequest;
import de.braretix.onx.tenantinvitation.model.TenantInvitation;
import de.braretix.onx.tenantinvitation.persistence.TenantInvitationDao;

import java.util.Optional;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class TenantInvitationService {

    private final TenantInvitationDao _tenantInvitationDAO;
    private final CurrentRequest _currentRequest;

    public TenantInvitationService( final TenantInvitationDao tenantInvitationDAO, final CurrentRequest currentRequest ) {
        _tenantInvitationDAO = tenantInvitationDAO;
        _currentRequest = currentRequest;
    }

    public TenantInvitation checkTenantInvitationCode( final String tenantInvitationCode ) {
        // Callers get either a matching invitation or the exception, never null.
        return getOptionalTenantInvitation( tenantInvitationCode ).orElseThrow( PermissionDeniedException::new );
    }

    private Optional<TenantInvitation> getOptionalTenantInvitation( final String tenantInvitationCode ) {
        final Set<TenantInvitation> tenantInvitationCodes = _tenantInvitationDAO.getTenantInvitationCode( tenantInvitationCode );
        if ( tenantInvitationCodes == null ) {
            return Optional.empty();
        } else {
            // When several rows pass both filters, which one is returned depends on the set's
            // iteration order.
            return tenantInvitationCodes.stream()
                    .filter( tenantInvite -> tenantInvite.getTenantInvitationCode().equals( tenantInvitationCode ) )
                    .filter( this::tenantMatchesHost ).findFirst();
        }
    }

    private boolean tenantMatchesHost( final TenantInvitation tenantInvitation ) {
        final TenantId requestTenant = _currentRequest.getTenantId();
        // A request with no tenant accepts an invitation of any tenant; otherwise the two tenant
        // ids must be equal.
        if ( requestTenant == null ) {
            return true;
        }
        return requestTenant.equals( tenantInvitation.getTenantId() );
    }

    public void upsertTenantInvitation( final TenantInvitation tenantInvitation ) {
        _tenantInvitationDAO.upsertTenantInvitation( tenantInvitation );
    }

    public void deleteTenantInvitation( final TenantId tenantId ) {
        _tenantInvitationDAO.deleteTenantInvitation( tenantId );
    }

    public boolean isEmailVerificationEnabled( final TenantId tenantId ) {
        final Set<TenantInvitation> tenantInvitations = _tenantInvitationDAO.getAllByTenant( tenantId );
        // A null result from the DAO and an empty set both give false.
        if ( tenantInvitations == null )  {
            return false;
        } else {
            // Example: a tenant with two invitations, one with the flag set and one without, gives
            // true.
            return tenantInvitations.stream().anyMatch( TenantInvitation::isEmailVerificationEnabled );
        }
    }

    public boolean isBlockUserAfterRegistration( final TenantId tenantId ) {
        final Set<TenantInvitation> tenantInvitations = _tenantInvitationDAO.getAllByTenant( tenantId );
        if ( tenantInvitations == null )  {
            return false;
        } else {
            return tenantInvitations.stream().anyMatch( TenantInvitation::isBlockUserAfterRegistration );
        }
    }
}
