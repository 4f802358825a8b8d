/*
 * Describes one person's membership in an entity: the entity, the person, a set of roles and
 * whether the membership is direct or inherited. Static Guava functions extract each value for
 * transforming collections and return null for null input, and two predicates separate inherited
 * members from direct ones.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.util.shared.NullIsFalsePredicate;

import java.io.Serializable;

import javax.annotation.Nonnull;

public interface EntityMember extends Serializable {

    public static final Function<EntityMember, EntityId> GET_ENTITY_ID = new Function<EntityMember, EntityId>() {
        @Override
        public EntityId apply(EntityMember input) {
            return input != null ? input.getEntityId() : null;
        }
    };

    public static final Function<EntityMember, PersonId> GET_PERSON_ID = new Function<EntityMember, PersonId>() {
        @Override
        public PersonId apply(EntityMember input) {
            return input != null ? input.getPersonId() : null;
        }
    };

    /**
     * Gives null, not an empty set, for null input, so code that flattens roles across members
     * must drop nulls first.
     */
    public static final Function<EntityMember, ImmutableSet<EntityMemberRole>> GET_ROLES = new Function<EntityMember, ImmutableSet<EntityMemberRole>>() {
        @Override
        public ImmutableSet<EntityMemberRole> apply(EntityMember input) {
            return input != null ? input.getRoles() : null;
        }
    };

    public static final Function<EntityMember, InheritanceType> GET_INHERITANCE_TYPE = new Function<EntityMember, InheritanceType>() {
        @Override
        public InheritanceType apply(EntityMember input) {
            return input != null ? input.getInheritanceType() : null;
        }
    };

    /**
     * Calls equals on the constant, so a null inheritance type yields false instead of throwing.
     */
    public static final Predicate<EntityMember> INHERITED_MEMBER = new NullIsFalsePredicate<EntityMember>() {
        @Override
        protected boolean applySafe(final EntityMember input) {
            return InheritanceType.INHERITED.equals(input.getInheritanceType());
        }
    };

    /**
     * InheritanceType has exactly two constants, so for members with a non-null type this
     * predicate and INHERITED_MEMBER are complementary, and filtering one list with each splits it
     * into two disjoint parts.
     */
    public static final Predicate<EntityMember> DIRECT_MEMBER = new NullIsFalsePredicate<EntityMember>() {
        @Override
        protected boolean applySafe(final EntityMember input) {
            return InheritanceType.NONE.equals(input.getInheritanceType());
        }
    };

    @Nonnull
    EntityId getEntityId();

    @Nonnull
    PersonId getPersonId();

    @Nonnull
    ImmutableSet<EntityMemberRole> getRoles();

    @Nonnull
    InheritanceType getInheritanceType();

    public enum InheritanceType {
        /**
         * direct membership on the level of this entity
         */
        NONE,
        /**
         * membership is inherited, i.e. comes from an entity which is more toplevel (network, ...)
         */
        INHERITED;
    }

}
