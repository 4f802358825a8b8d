/*
 * Serializable snapshot of the current user's membership in an entity: the roles held and whether
 * the entity is closed. getEventStatus reduces those roles to one PublicEventStatus, and callers
 * can branch on it through PublicEventStatusVisitor. PublicEventStatus also serves as a Guava
 * Function that maps statuses to event states, with null treated as not yet decided.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MyMemberStatus implements Serializable
{
    /**
     * One method per PublicEventStatus constant; each constant's visit calls exactly its own
     * method and returns that result.
     */
    public interface PublicEventStatusVisitor<T>
    {
        @Nonnull
        T visitAttending();

        @Nonnull
        T visitOnWaitingList();

        @Nonnull
        T visitNotAttending();

        @Nonnull
        T visitMaybeAttending();

        @Nonnull
        T visitNotYetDecided();
    }

    public interface VisitablePublicEventStatus
    {
        @Nonnull
        <T> T visit(@Nonnull PublicEventStatusVisitor<T> visitor);
    }

    /**
     * apply ignores the constant it is called on and delegates to the static valueOf, so
     * ATTENDING.apply(s) and NOT_ATTENDING.apply(s) give the same result.
     */
    public static enum PublicEventStatus implements Function<MyMemberStatus, PublicEventStatus>,
            VisitablePublicEventStatus
    {
        ATTENDING
            {
                @Override
                public <T> T visit(final PublicEventStatusVisitor<T> visitor)
                {
                    return visitor.visitAttending();
                }
            },

        ON_WAITINGLIST
            {
                @Override
                public <T> T visit(final PublicEventStatusVisitor<T> visitor)
                {
                    return visitor.visitOnWaitingList();
                }
            },

        NOT_ATTENDING
            {
                @Override
                public <T> T visit(final PublicEventStatusVisitor<T> visitor)
                {
                    return visitor.visitNotAttending();
                }
            },

        MAYBE_ATTENDING
            {
                @Override
                public <T> T visit(final PublicEventStatusVisitor<T> visitor)
                {
                    return visitor.visitMaybeAttending();
                }
            },

        NOT_YET_DECIDED
            {
                @Override
                public <T> T visit(final PublicEventStatusVisitor<T> visitor)
                {
                    return visitor.visitNotYetDecided();
                }
            },

        ;

        /**
         * Overloads the enum's own valueOf(String): a null status maps to NOT_YET_DECIDED, and any
         * other status defers to getEventStatus.
         */
        @Nonnull
        public static PublicEventStatus valueOf(@Nullable final MyMemberStatus status)
        {
            return status != null ? status.getEventStatus() : NOT_YET_DECIDED;
        }

        @Override
        public PublicEventStatus apply(final MyMemberStatus status)
        {
            return valueOf(status);
        }
    }

    /**
     * Shared status with no roles that is not closed; its event status is NOT_YET_DECIDED.
     */
    public static final MyMemberStatus DEFAULT = new MyMemberStatus(ImmutableSet.<EntityMemberRole> of(), false);

    private static final long serialVersionUID = 4L;

    private boolean _closed;

    private ImmutableSet<EntityMemberRole> _roles;

    /**
     * Leaves the role set null, so getRoles and getEventStatus need it filled before use.
     */
    @Deprecated
    public MyMemberStatus()
    {
    }

    public MyMemberStatus(@Nonnull final ImmutableSet<EntityMemberRole> roles, final boolean closed)
    {
        super();
        this._roles = roles;
        this._closed = closed;
    }

    public boolean isClosed()
    {
        return this._closed;
    }

    @Nonnull
    public ImmutableSet<EntityMemberRole> getRoles()
    {
        return this._roles;
    }

    /**
     * Walks the roles in the set's iteration order, which for an ImmutableSet is insertion order,
     * and returns the first event role found. If several event roles are present, the one added
     * first wins. With no event role, or with an empty set, the result is NOT_YET_DECIDED.
     */
    @Nonnull
    public PublicEventStatus getEventStatus()
    {
        for (final EntityMemberRole role : getRoles())
        {
            if (EntityMemberRole.EVENT_IS_ATTENDING.equals(role))
            {
                return PublicEventStatus.ATTENDING;
            }
            else if (EntityMemberRole.EVENT_IS_ON_WAITINGLIST.equals(role))
            {
                return PublicEventStatus.ON_WAITINGLIST;
            }
            else if (EntityMemberRole.EVENT_IS_NOT_ATTENDING.equals(role))
            {
                return PublicEventStatus.NOT_ATTENDING;
            }
            else if (EntityMemberRole.EVENT_IS_MAYBE_ATTENDING.equals(role))
            {
                return PublicEventStatus.MAYBE_ATTENDING;
            }
        }

        return PublicEventStatus.NOT_YET_DECIDED;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("roles", this._roles)
                .add("closed", this._closed)
                .toString();
    }
}
