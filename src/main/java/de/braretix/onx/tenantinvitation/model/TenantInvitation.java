/*
 * Immutable record of one invitation code of a tenant with its two registration flags, as read and
 * written through TenantInvitationMapper's constructor mapping and insert parameters.
 */
package de.braretix.onx.tenantinvitation.model;

import de.braretix.onx.container.shared.model.TenantId;

/**
 * No equals or hashCode is defined, so instances compare by identity and a Set keeps two
 * invitations with the same fields as separate entries.
 */
public class TenantInvitation {

    private final TenantId _tenantId;
    private final String _tenantInvitationCode;
    private final boolean _emailVerificationEnabled;
    private final boolean _blockUserAfterRegistration;

    public TenantInvitation( final TenantId tenantId, final String tenantInvitationCode,
                             final boolean emailVerificationEnabled, final boolean blockUserAfterRegistration ) {
        _tenantId = tenantId;
        _tenantInvitationCode = tenantInvitationCode;
        _emailVerificationEnabled = emailVerificationEnabled;
        _blockUserAfterRegistration = blockUserAfterRegistration;
    }

    public TenantId getTenantId() {
        return _tenantId;
    }

    public String getTenantInvitationCode() {
        return _tenantInvitationCode;
    }

    public boolean isEmailVerificationEnabled() {
        return _emailVerificationEnabled;
    }

    public boolean isBlockUserAfterRegistration() {
        return _blockUserAfterRegistration;
    }

    @Override
    public String toString() {
        return "TenantInvitation{" +
                "_tenantId=" + _tenantId +
                ", _tenantInvitationCode='" + _tenantInvitationCode + '\'' +
                ", _emailVerificationEnabled=" + _emailVerificationEnabled +
                ", _blockUserAfterRegistration=" + _blockUserAfterRegistration +
                '}';
    }
}
