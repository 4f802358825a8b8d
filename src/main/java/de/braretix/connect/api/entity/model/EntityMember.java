/*
 * Request body that names a person's profile, an entity and the status asked for, which Jackson
 * builds through the annotated constructor. The status is what EntityMemberStatus.transitionTo is
 * given as its target.
 */
package de.braretix.connect.api.entity.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A person's membership in an entity. Sent back with a changed status, it asks for the transition
 * to that status.
 */
@ParametersAreNonnullByDefault
public class EntityMember {

    private final ProfileId _profileId;
    private final EntityId _entityId;
    private final EntityMemberStatus _entityMemberStatus;

    /**
     * Values are stored exactly as Jackson supplies them; the constructor performs no checks.
     */
    @JsonCreator
    public EntityMember(@JsonProperty("profileId") ProfileId profileId,
                        @JsonProperty("entityId") EntityId entityId,
                        @JsonProperty("entityMemberStatus") EntityMemberStatus entityMemberStatus) {
        _profileId = profileId;
        _entityId = entityId;
        _entityMemberStatus = entityMemberStatus;
    }

    @Nonnull
    public ProfileId getProfileId() {
        return _profileId;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    /**
     * Holds the requested event, member and administrative parts, which transitionTo compares part
     * by part against the person's current status.
     */
    @Nonnull
    public EntityMemberStatus getEntityMemberStatus() {
        return _entityMemberStatus;
    }

}
