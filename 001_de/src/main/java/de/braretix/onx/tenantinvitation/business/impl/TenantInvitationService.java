package de.braretix.onx.tenantinvitation.business.impl;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenantinvitation.model.TenantInvitation;
import de.braretix.onx.tenantinvitation.persistence.TenantInvitationDao;

import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import org.springframework.stereotype.Service;

/**
 * TenantInvitationService is a service class offering various methods to manage tenant invitations
 * Checks if an incoming invitation is valid by looking at the invite value and comparing it with the
 * tenant-invitation values stored for it
 */
@Service
public class TenantInvitationService{
    private final TenantInvitationDao _tenantInvitationDAO;

    public TenantInvitationService(TenantInvitationDao tenantInvitationDAO)
    {
        _tenantInvitationDAO = tenantInvitationDAO;
    }
    /**
     * Checks the tenantInvitationcode by calling getOptionalTenantInvitation()
     *
     * @param tenantInvitationCode String value of the entered tenant-invitation code
     * @returns TenantInvitation object if tenantInvitationcode is valid
     * @throws PermissionDeniedException if not valid
     */
    @SuppressWarnings( "WeakerAccess" )
    public TenantInvitation checkTenantInvitationCode( String tenantInvitationCode )
    {
        // An unknown code raises PermissionDeniedException built without a message, so the
        // exception does not carry the rejected code.
        return getOptionalTenantInvitation( tenantInvitationCode )
            .orElseThrow( PermissionDeniedException::new );
    }

    /**
     * Queries the database via the given DAO object and then looks for the correct invite.
     * getOptionalTenantInvitation() always returns an Optional that is either
     * empty or holds the matching TenantInvitation
     *
     * @param tenantInvitationCode : the invitecode to compare the user entered code against
     * @returns Optional.empty() if no value was found, Optional object with a TenantInvitation if value found
     */
    private Optional<TenantInvitation> getOptionalTenantInvitation( String tenantInvitationCode )
    {
        // The query can return several rows, one per tenant holding this code. The stream keeps
        // only rows whose code is exactly equal by String.equals, whatever the database's own
        // comparison rules. If more than one remains, findFirst takes the first in the set's
        // iteration order.
        Set<TenantInvitation> tenantInvitationCodes = _tenantInvitationDAO.getTenantInvitationCode( tenantInvitationCode );

        return tenantInvitationCodes.stream()
            .filter( tenantInvite -> tenantInvite.getTenantInvitationCode()
                .equals( tenantInvitationCode ) )
            .findFirst();
    }

    /**
     * Deletes the tenant's invitation if invitationCode is null, otherwise calls upsertTenantInvitationCode()
     */
    public void setTenantInvitationCode( @Nullable String invitationCode,
        TenantId tenantId )
    {
        // A null code removes all of the tenant's invitations. A non-null code, including an empty
        // string, is added next to any codes the tenant already has, because the upsert keys on
        // tenant and code together.
        if( invitationCode == null )
        {
            deleteTenantInvitation( tenantId );
        }
        else
        {
            upsertTenantInvitationCode( tenantId, invitationCode );
        }
    }

    /**
     * calls upsertTenantInvitation() on _tenantInvitationDAO
     * @param tenantId: the id of the tenant
     * @param tenantInvitationCode: the invite code to store in the database
     */
    public void upsertTenantInvitationCode( TenantId tenantId, String tenantInvitationCode )
    {
        // Calling this again with the same tenant and code changes nothing.
        _tenantInvitationDAO.upsertTenantInvitation( tenantId, tenantInvitationCode );
    }

    /**
     * calls deleteTenantInvitation() on _tenantInvitationDAO with the given TenantId
     * @param tenantId the id of the tenant whose invitation is deleted
     */
    public void deleteTenantInvitation( TenantId tenantId )
    {
        // Removes every invitation row of the tenant, whatever its code.
        _tenantInvitationDAO.deleteTenantInvitation( tenantId );
    }
}
