/*
 * A value object pairing one person teaser with a set of membership roles, handed to visitors
 * through accept; equality looks only at the person's id and the role set.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;

public class PublicEntityMember implements EntityMembership
{
    private static final long serialVersionUID = 1L;

    private PersonTeaserModel _person;

    private ImmutableSet<EntityMemberRole> _roles;

    /**
     * Leaves both fields null, and equals and hashCode read _person, so an instance built this way
     * needs its fields filled before those run.
     */
    @Deprecated
    public PublicEntityMember()
    {
    }

    public PublicEntityMember(@Nonnull final PersonTeaserModel personTeaserModel,
            @Nonnull final ImmutableSet<EntityMemberRole> roles)
    {
        super();
        this._person = personTeaserModel;
        this._roles = roles;
    }

    @Override
    public <T> T accept(final EntityMemberVisitor<T> visitor)
    {
        // Because the static type of this is PublicEntityMember, the visitor's overload for this
        // type is chosen, and its result is returned unchanged.
        return visitor.visit(this);
    }

    @Nonnull
    public PersonTeaserModel getPerson()
    {
        return this._person;
    }

    @Nonnull
    public ImmutableSet<EntityMemberRole> getRoles()
    {
        return this._roles;
    }

    @Override
    public boolean equals(final Object obj)
    {
        // The instanceof test also rejects null, so equals(null) returns false.
        if (!(obj instanceof PublicEntityMember))
        {
            return false;
        }
        final PublicEntityMember other = (PublicEntityMember) obj;
        // Two teasers with the same id but different other fields count as equal when their role
        // sets hold the same elements, in any order.
        return Objects.equal(_person.getId(), other._person.getId()) && Objects.equal(_roles, other._roles);
    }

    /**
     * Uses only the person's id and the role set, so two teasers of the same person with the same
     * roles hash alike even if other teaser fields differ. It needs a non-null person.
     */
    @Override
    public int hashCode()
    {
        return Objects.hashCode(_person.getId(), _roles);
    }

    @Override
    public String toString()
    {
        // Unlike equals, the output shows the whole teaser, not only its id.
        return MoreObjects.toStringHelper(this)
                .add("personTeaserModel", this._person)
                .add("roles", this._roles)
                .toString();
    }
}
