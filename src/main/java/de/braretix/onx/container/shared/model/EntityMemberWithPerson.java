/*
 * Holds one person's roles in an entity together with the person's display data and flags for
 * being active and having an image. The constructor normalizes the roles through
 * EntityMemberRoles.filter, so the roles it exposes never contain workflow states that exclude
 * each other. LASTNAME and IS_ACTIVE adapt instances for Guava sorting and filtering.
 * isActiveMember combines the active flag with the visible-member roles.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * EntityMember + Personeninformationen
 */
public final class EntityMemberWithPerson implements EntityMember {
    /**
     * Null-tolerant last name getter, e.g. for ordering members by last name.
     */
    public static final Function<EntityMemberWithPerson, String> LASTNAME =
            new Function<EntityMemberWithPerson, String>() {

                @Override
                public String apply(final EntityMemberWithPerson input) {
                    return input == null ? null : input.getLastName();
                }
            };

    /**
     * A null entry counts as inactive rather than throwing.
     */
    public static final Predicate<EntityMemberWithPerson> IS_ACTIVE =
            new Predicate<EntityMemberWithPerson>() {
                @Override
                public boolean apply(final EntityMemberWithPerson input) {
                    return input != null && input.isActive();
                }
            };

    private static final long serialVersionUID = 1L;

    /**
     * Fields are not final; an instance made with the no-argument constructor returns null or
     * false from every getter.
     */
    private PersonId _personId;
    private EntityId _entityId;
    private boolean _active;
    private boolean _hasImage;
    private ImmutableSet<EntityMemberRole> _roles;
    private InheritanceType _inheritanceType;
    private String _firstName;
    private String _lastName;
    private String _title;
    private String _additionalTitle;

    /**
     * nur für Serialisierung!
     */
    @Deprecated
    public EntityMemberWithPerson() {
    }

    /**
     * firstname, lastname, title and additionalTitle are all Strings in this order, so the
     * compiler will not catch swapped arguments.
     */
    @ParametersAreNonnullByDefault
    public EntityMemberWithPerson(
            final PersonId personId, final EntityId entityId,
            final Iterable<EntityMemberRole> memberRoles,
            final boolean active, final boolean hasImage, final InheritanceType inheritanceType,
            final String firstname, final String lastname,
            final String title, final String additionalTitle) {
        _personId = personId;
        _entityId = entityId;
        _active = active;
        _hasImage = hasImage;
        _title = title;
        _additionalTitle = additionalTitle;
        // Roles are normalized here, so a member's leftover invitation or join request is dropped.
        _roles = EntityMemberRoles.filter(memberRoles);
        _inheritanceType = inheritanceType;
        _firstName = firstname;
        _lastName = lastname;
    }

    @Override
    public PersonId getPersonId() {
        return _personId;
    }

    @Override
    public EntityId getEntityId() {
        return _entityId;
    }

    @Override
    public ImmutableSet<EntityMemberRole> getRoles() {
        return _roles;
    }

    public boolean isActive() {
        return _active;
    }

    public boolean isHasImage() {
        return _hasImage;
    }

    @Nonnull
    public String getFirstName() {
        return _firstName;
    }

    @Nonnull
    public String getLastName() {
        return _lastName;
    }

    @Nonnull
    public String getTitle() {
        return _title;
    }

    @Nonnull
    public String getAdditionalTitle() {
        return _additionalTitle;
    }

    /**
     * title and additionalTitle are left out of this string.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("personId", _personId)
                .add("entityId", _entityId)
                .add("roles", _roles)
                .add("active", _active)
                .add("hasImage", _hasImage)
                .add("inheritanceType", _inheritanceType)
                .add("firstName", _firstName)
                .add("lastName", _lastName)
                .toString();
    }

    @Override
    public InheritanceType getInheritanceType() {
        return _inheritanceType;
    }

    /**
     * Needs both the active flag and at least one role from VISIBLE_MEMBER: an active person with
     * only HAS_INVITATION gives false, while one with EVENT_IS_MAYBE_ATTENDING gives true.
     */
    public boolean isActiveMember() {
        return _active && !Sets.intersection(_roles, EntityMemberRoles.VISIBLE_MEMBER).isEmpty();
    }

}
