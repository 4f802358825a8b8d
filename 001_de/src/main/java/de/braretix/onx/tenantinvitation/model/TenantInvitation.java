package de.braretix.onx.tenantinvitation.model;

import de.braretix.onx.container.shared.model.TenantId;

/**
 * TenantInvitation is a POJO object. This represents the data-structure of a tenant object and an invite
 * code
 */
public class TenantInvitation
{
    /**
     * TenantID: the id of the tenant object that is to be invited.
     */
    private final TenantId _tenantId;
    /**
     * String: the code to use to join the tenant or organization.
     */
    private final String _tenantInvitationCode;

    /**
     * callable constructor
     * @param tenantId The TenantID object
     * @param tenantInvitationCode The String invite code
     */
    public TenantInvitation(TenantId tenantId, String tenantInvitationCode)
    {
        // Fields are stored without null checks and never change afterwards. equals and hashCode
        // are not overridden, so a Set of these holds two objects with the same values as two
        // entries.
        _tenantId = tenantId;
        _tenantInvitationCode = tenantInvitationCode;
    }

    /**
     *
     * @return the TenantID object
     */
    public TenantId getTenantId()
    {
        return _tenantId;
    }

    /**
     *
     * @return String: the invite code stored in this object
     */
    public String getTenantInvitationCode() {
        return _tenantInvitationCode;
    }

    @Override
    public String toString()
    {
        // The output contains the invitation code itself, so logging this object writes the code.
        return "TenantInvitation{" +
            "_tenantId=" + _tenantId +
            ", _tenantInvitationCode='" + _tenantInvitationCode + '\''
            +
            '}';
    }
}
