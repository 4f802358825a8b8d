/*
 * Defines the roles a person can hold on an entity as name-keyed value objects, each passing name,
 * sort order and visitor dispatch to an EntityMemberWorkflowRole acceptor. At class load, the
 * values() arrays of AdminstrationWorkflowRole, MemberWorkflowRole and EventWorkflowRole are
 * wrapped and registered by name in BY_NAME, and the public constants are then looked up from it.
 * For other names, create builds roles from a DynamicWorkflowRole of order 0. Equality and hash
 * use only the name, while ordering uses the acceptor's order and then the name. Callers branch on
 * a role through Visitor, whose methods cover the member, administration and event workflows plus
 * one catch-all for dynamic roles.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import de.braretix.onx.common.shared.util.ValueOfMap;

import javax.annotation.Nonnull;

/**
 * Rollen, die eine Person innehaben kann, um entweder selbst Objekte
 * einer bestimmten Objektart (z.B. Arbeitsgruppen oder Projekte) zu bearbeiten
 * oder sich um die Mitgliedschaft in anderen Objekten zu bewerben
 */
@SuppressWarnings({
        "serial", "unused"
})
public final class EntityMemberRole implements Comparable<EntityMemberRole>, RoleOrInheritedRole {
    // Full visitor: an implementer must handle every fixed role of the three workflows and also
    // visitDynamicRole, which is given the role itself because dynamic roles have no method of
    // their own.
    @SuppressWarnings("SameReturnValue")
    public interface Visitor< E >
        extends
            MemberWorkflowVisitor<E>,
            AdministrationWorkflowVisitor<E>,
            EventWorkflowVisitor<E> {
        @Nonnull
        E visitDynamicRole(@Nonnull EntityMemberRole role);
    }

    public interface AdministrationWorkflowVisitor< E > {
        @Nonnull
        E visitCoAdmin();

        @Nonnull
        E visitAdmin();
    }

    public interface MemberWorkflowVisitor< E > {
        @Nonnull
        E visitMember();

        @Nonnull
        E visitRejected();

        @Nonnull
        E visitHasSentJoinRequest();

        @Nonnull
        E visitHasInvitation();

        @Nonnull
        E visitIsUndecided();
    }

    public interface EventWorkflowVisitor< E > {
        @Nonnull
        E visitIsAttendingTheEvent();

        @Nonnull
        E visitIsNotAttendingTheEvent();

        @Nonnull
        E visitIsMaybeAttendingTheEvent();

        @Nonnull
        E visitIsOnWaitinglistForEvent();

        @Nonnull
        E visitIsInvitedToEvent();

        @Nonnull
        E visitHasRejectedTheEventInvitation();
    }

    // Base visitor in which every case returns getDefault(), so a subclass overrides only the
    // roles it cares about; it also serves as a Guava Function whose apply dispatches the role
    // through accept.
    public static abstract class DefaultVisitor< R >
        implements Visitor<R>, Function<EntityMemberRole, R> {
        @Override
        public R visitMember() {
            return getDefault();
        }

        @Override
        public R visitRejected() {
            return getDefault();
        }

        @Override
        public R visitHasSentJoinRequest() {
            return getDefault();
        }

        @Override
        public R visitHasInvitation() {
            return getDefault();
        }

        @Override
        public R visitIsUndecided() {
            return getDefault();
        }

        @Override
        public R visitCoAdmin() {
            return getDefault();
        }

        @Override
        public R visitAdmin() {
            return getDefault();
        }

        @Override
        public R visitIsAttendingTheEvent() {
            return getDefault();
        }

        @Override
        public R visitIsNotAttendingTheEvent() {
            return getDefault();
        }

        @Override
        public R visitIsMaybeAttendingTheEvent() {
            return getDefault();
        }

        @Override
        public R visitIsOnWaitinglistForEvent() {
            return getDefault();
        }

        @Override
        public R visitIsInvitedToEvent() {
            return getDefault();
        }

        @Override
        public R visitHasRejectedTheEventInvitation() {
            return getDefault();
        }

        @Override
        public R visitDynamicRole(EntityMemberRole role) {
            return getDefault();
        }

        /**
         * Must return a non-null value; it is the result for every role whose visit method is not
         * overridden, dynamic roles included.
         */
        @Nonnull
        protected abstract R getDefault();

        @Override
        public R apply(EntityMemberRole input) {
            // A null role yields null without calling getDefault; otherwise the role's acceptor
            // picks the visit method.
            return input != null ? input.accept(this) : null;
        }
    }

    // Null-tolerant name extractor for turning role collections into their names.
    public static final Function<EntityMemberRole, String> TO_NAME_FUNCTION =
        new Function<EntityMemberRole, String>() {
            @Override
            public String apply(EntityMemberRole input) {
                return input != null ? input.getName() : null;
            }
        };

    // Source of the name, order and workflow dispatch; equals, hashCode and compareTo all reach it
    // through getName and getOrder.
    private final EntityMemberWorkflowRole _acceptor;

    // Acceptor for roles outside the fixed workflows; its accept always calls visitDynamicRole
    // with _role.
    private static class DynamicWorkflowRole implements EntityMemberWorkflowRole {
        private final String _name;
        private final EntityMemberRole _role;
        private final int _order;

        DynamicWorkflowRole(@Nonnull final String name, final int order) {
            _name = name;
            // _role wraps this acceptor, so it has the same name and order; it is a separate
            // instance from the role that create returns, but equal to it because equality is by
            // name.
            _role = new EntityMemberRole(this);
            _order = order;
        }

        @Override
        public int getOrder() {
            return _order;
        }

        @Override
        public <T> T accept(@Nonnull final Visitor<T> visitor) {
            return visitor.visitDynamicRole(_role);
        }

        @Override
        public String getName() {
            return _name;
        }

    }

    // Must stay declared above the role constants: they call valueOf during static initialization,
    // which reads BY_NAME, and a later declaration would leave it null at that point.
    private static final ValueOfMap<String, EntityMemberRole> BY_NAME = new ValueOfMap<String, EntityMemberRole>() {
        {
            putAll(AdminstrationWorkflowRole.values());
            putAll(MemberWorkflowRole.values());
            putAll(EventWorkflowRole.values());
        }

        @Override
        protected EntityMemberRole create(final String name) {
            // Every role built here has order 0, so compareTo orders two such roles by name alone.
            final DynamicWorkflowRole acceptor = new DynamicWorkflowRole(name, 0);
            return new EntityMemberRole(acceptor);
        }

        // Wraps each workflow role once and registers the wrapper under that role's name, so
        // valueOf finds a prepared entry for these names.
        private void putAll(@Nonnull EntityMemberWorkflowRole[] values) {
            for (EntityMemberWorkflowRole acceptor : values) {
                final EntityMemberRole role = new EntityMemberRole(acceptor);
                put(role.getName(), role);
            }
        }
    };

    // Each constant is the entry registered under its workflow role's name, reached through
    // valueOf(EntityMemberWorkflowRole).
    public static final EntityMemberRole ADMIN = valueOf(AdminstrationWorkflowRole.ADMIN);
    public static final EntityMemberRole CO_ADMIN = valueOf(AdminstrationWorkflowRole.CO_ADMIN);
    public static final EntityMemberRole MEMBER = valueOf(MemberWorkflowRole.MEMBER);
    public static final EntityMemberRole HAS_REJECTED = valueOf(MemberWorkflowRole.HAS_REJECTED);
    public static final EntityMemberRole HAS_SENT_JOINREQUEST =
        valueOf(MemberWorkflowRole.HAS_SENT_JOINREQUEST);
    public static final EntityMemberRole HAS_INVITATION =
        valueOf(MemberWorkflowRole.HAS_INVITATION);
    public static final EntityMemberRole IS_UNDECIDED = valueOf(MemberWorkflowRole.IS_UNDECIDED);
    public static final EntityMemberRole EVENT_IS_ATTENDING =
        valueOf(EventWorkflowRole.EVENT_IS_ATTENDING);
    public static final EntityMemberRole EVENT_IS_NOT_ATTENDING =
        valueOf(EventWorkflowRole.EVENT_IS_NOT_ATTENDING);
    public static final EntityMemberRole EVENT_IS_MAYBE_ATTENDING =
        valueOf(EventWorkflowRole.EVENT_IS_MAYBE_ATTENDING);
    public static final EntityMemberRole EVENT_IS_ON_WAITINGLIST =
        valueOf(EventWorkflowRole.EVENT_IS_ON_WAITINGLIST);
    public static final EntityMemberRole EVENT_IS_INVITED =
        valueOf(EventWorkflowRole.EVENT_IS_INVITED);
    public static final EntityMemberRole EVENT_HAS_REJECTED_INVITATION =
        valueOf(EventWorkflowRole.EVENT_HAS_REJECTED_INVITATION);

    private static final long serialVersionUID = 2L;

    // Private, so instances come only from BY_NAME and DynamicWorkflowRole.
    private EntityMemberRole(@Nonnull final EntityMemberWorkflowRole acceptor) {
        _acceptor = acceptor;
    }

    @Nonnull
    public String getName() {
        return _acceptor.getName();
    }

    public int getOrder() {
        return _acceptor.getOrder();
    }

    // Fixed roles call their own visit method through the acceptor; dynamic roles call
    // visitDynamicRole.
    @Nonnull
    public <T> T accept(@Nonnull Visitor<T> visitor) {
        return _acceptor.accept(visitor);
    }

    // Serves the RoleOrInheritedRole hierarchy and passes the role itself to visit, without
    // consulting the acceptor.
    @Override
    public <T> T accept(final RoleOrInheritedRole.Visitor<T> visitor) {
        return visitor.visit(this);
    }

    // Name-based like equals, so a dynamic role and a registered role with the same name are equal
    // and hash alike.
    @Override
    public int hashCode() {
        return Objects.hashCode(getName());
    }

    @Override
    public boolean equals(final Object obj) {
        return this == obj ||
                obj != null && obj instanceof EntityMemberRole &&
                        Objects.equal(getName(), ((EntityMemberRole) obj).getName());
    }

    // Looks up by name only, so the result is the registered entry for that name, not a wrapper of
    // the given object.
    @Nonnull
    public static EntityMemberRole valueOf(@Nonnull EntityMemberWorkflowRole role) {
        return valueOf(role.getName());
    }

    @Nonnull
    public static EntityMemberRole valueOf(@Nonnull String rolename) {
        return BY_NAME.get(rolename);
    }

    // Lower order sorts first, and equal orders fall back to the name: orders 1 and 3 give -2,
    // while two order-0 dynamic roles named a and b give a negative result.
    @Override
    public int compareTo(final EntityMemberRole o) {
        return getOrder() == o.getOrder() ? getName().compareTo(o.getName())
                : getOrder() - o.getOrder();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", getName())
                .toString();
    }
}
