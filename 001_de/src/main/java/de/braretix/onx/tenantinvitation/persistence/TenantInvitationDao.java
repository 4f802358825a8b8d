package de.braretix.onx.tenantinvitation.persistence;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenantinvitation.model.TenantInvitation;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Repository;

/**
 * TenantInvitationDao offers methods to query and manipulate data which will be persisted in the database.
 * It holds a TenantInvitationMapper object that offers methods to communicate with the database
 */
@Repository
@ParametersAreNonnullByDefault
public class TenantInvitationDao
{
    private final TenantInvitationMapper _mapper;

    /**
     * callable constructor
     * @param mapper TenantInvitationMapper is used in the DAO class to
     * access the real database.
     */
    public TenantInvitationDao( TenantInvitationMapper mapper )
    {
        _mapper = mapper;
    }

    /**
     * calls the query method of the _mapper object that holds the SQL string
     * @param tenantInvitationCode  used for the query to check if there is an invitation / a
     * tenant_id for a given invite code
     * @return a set of TenantInvitation objects that match the queried value
     */
    public Set<TenantInvitation> getTenantInvitationCode( String tenantInvitationCode )
    {
        // Several rows can come back when more than one tenant holds the same code. The caller
        // does its own exact match on the result.
        return _mapper.getTenantInvitationCode( tenantInvitationCode );
    }

    /**
     * calls upsertTenantInviteCode() on the _mapper object with the supplied Tenant id and invitecode,
     * which executes the SQL statement for upserting / inserting-if-not-present a new TenantInvitation entry
     * @param tenantId : Tenant id
     * @param tenantInvitationCode : the invite code to store in the database
     */
    public void upsertTenantInvitation( TenantId tenantId, String tenantInvitationCode )
    {
        // Inserts only when this exact tenant and code pair is absent. It never updates or removes
        // an existing row, so a tenant can end up holding several codes.
        _mapper.upsertTenantInviteCode( tenantId, tenantInvitationCode );
    }

    /**
     * calls deleteTenantInvitation() on _mapper and passes the tenantId which then will be used in a Delete statement to delete
     * the invitation entries matching the tenantId
     * @param tenantId : The Tenant id to identify an invitation entry to delete.
     */
    public void deleteTenantInvitation( TenantId tenantId )
    {
        // Removes every row of the tenant. A tenant without rows is not treated as an error.
        _mapper.deleteTenantInvitation( tenantId );
    }
}
