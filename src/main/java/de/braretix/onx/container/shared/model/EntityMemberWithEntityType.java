/*
 * Holds one person's roles in an entity together with the entity's type and the inheritance type.
 * The constructor normalizes the given roles through EntityMemberRoles.filter, so getRoles returns
 * a consistent immutable set. GET_ENTITY_TYPE lets collections of these objects be mapped to their
 * entity types.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * EntityMember + EntityType
 */
public final class EntityMemberWithEntityType implements EntityMember {
    /**
     * Maps null to null, so it can be used in transforms over collections that may contain nulls.
     */
    public static final Function<EntityMemberWithEntityType, EntityType> GET_ENTITY_TYPE =
            new Function<EntityMemberWithEntityType, EntityType>() {

                @Override
                public EntityType apply(@Nullable final EntityMemberWithEntityType input) {
                    return input != null ? input.getEntityType() : null;
                }
            };

    private static final long serialVersionUID = 1L;

    /**
     * Fields are not final; an instance made with the no-argument constructor returns null from
     * every getter.
     */
    private PersonId _personId;
    private EntityId _entityId;
    private ImmutableSet<EntityMemberRole> _roles;
    private EntityType _entityType;
    private InheritanceType _inheritanceType;

    /**
     * nur für Serialisierung!
     */
    @Deprecated
    public EntityMemberWithEntityType() {
    }

    @ParametersAreNonnullByDefault
    public EntityMemberWithEntityType(final PersonId personId, final EntityId entityId,
                             final Iterable<EntityMemberRole> memberRoles, final EntityType entityType,
                             InheritanceType inheritanceType) {
        _personId = personId;
        _entityId = entityId;
        _entityType = entityType;
        // Roles are stored in normalized form, so e.g. an invitation plus a join request are kept
        // as MEMBER alone.
        _roles = EntityMemberRoles.filter(memberRoles);
        _inheritanceType = inheritanceType;
    }

    @Override
    public PersonId getPersonId() {
        return _personId;
    }

    @Override
    public EntityId getEntityId() {
        return _entityId;
    }

    @Nonnull
    public EntityType getEntityType() {
        return _entityType;
    }

    @Override
    public ImmutableSet<EntityMemberRole> getRoles() {
        return _roles;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("personId", _personId)
                .add("entityId", _entityId)
                .add("roles", _roles)
                .add("entityType", _entityType)
                .add("inheritanceType", _inheritanceType)
                .toString();
    }

    @Override
    public InheritanceType getInheritanceType() {
        return _inheritanceType;
    }

}
