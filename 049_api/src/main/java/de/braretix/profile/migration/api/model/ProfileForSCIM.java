/*
 * Carries a stored person out as a SCIM reply. To the name, email and active fields inherited from
 * ProfileFromSCIM it adds the profile id, uid, tenant, full name, blocked and deleted flags and an
 * optional image URL. All values are fixed in the constructor and only read through getters.
 */
package de.braretix.profile.migration.api.model;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * SCIM version of a user.
 */
@ParametersAreNonnullByDefault
public class ProfileForSCIM extends ProfileFromSCIM {

    @Nonnull
    private final ProfileId _id;

    @Nonnull
    private final UUID _uid;

    /**
     * The controller fills this with the tenant the request named, which may be only one of the
     * person's tenants.
     */
    @Nonnull
    private final TenantId _tenantId;

    @Nonnull
    private final String _fullName;

    private final boolean _blocked;

    private final boolean _deleted;

    /**
     * The only field allowed to be null, which is why getImageUrl is marked CheckForNull.
     */
    @Nullable
    private final String _imageUrl;

    public ProfileForSCIM(ProfileId id, UUID uid, TenantId tenantId, String firstName, String lastName, String fullName, String email, boolean active, boolean blocked, boolean deleted, @Nullable String imageUrl) {
        // The superclass holds the four fields that incoming requests also carry.
        super(firstName, lastName, email, active);
        _id = id;
        _uid = uid;
        _tenantId = tenantId;
        _fullName = fullName;
        _blocked = blocked;
        _deleted = deleted;
        _imageUrl = imageUrl;
    }

    @Nonnull
    public ProfileId getId() {
        return _id;
    }

    @Nonnull
    public UUID getUid() {
        return _uid;
    }

    @Nonnull
    public String getFullName() {
        return _fullName;
    }

    @Nonnull
    public TenantId getTenantId() {
        return _tenantId;
    }

    public boolean isBlocked() {
        return _blocked;
    }

    public boolean isDeleted() {
        return _deleted;
    }

    @CheckForNull
    public String getImageUrl() {
        return _imageUrl;
    }
}
