package de.braretix.onx.scim.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.PersonUid;
import de.braretix.onx.container.shared.model.TenantId;

import org.jspecify.annotations.Nullable;

/** Tenant-scoped profile state that is exposed through the SCIM API. */
public record ScimPersonView(
        PersonId personId,
        PersonUid uid,
        @Nullable String externalId,
        TenantId tenantId,
        String email,
        String fullName,
        String firstName,
        String lastName,
        @Nullable String honorificPrefix,
        @Nullable String honorificSuffix,
        @Nullable String imageUrl,
        boolean active,
        boolean blocked,
        boolean deleted
) {
}
