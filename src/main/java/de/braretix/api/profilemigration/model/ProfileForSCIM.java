/*
 * Immutable profile view containing identifiers, names, email, status flags and an image URL.
 * externalId, id, the honorific parts and imageUrl may be null; the other references carry no
 * nullable mark.
 */
package de.braretix.api.profilemigration.model;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.UUID;

import org.jspecify.annotations.Nullable;

public record ProfileForSCIM(
    @Nullable String externalId,
    @Nullable ProfileId id,
    UUID uid,
    TenantId tenantId,
    String firstName,
    String lastName,
    String fullName,
    @Nullable String honorificPrefix,
    @Nullable String honorificSuffix,
    String email,
    boolean active,
    boolean blocked,
    boolean deleted,
    @Nullable String imageUrl) {}
