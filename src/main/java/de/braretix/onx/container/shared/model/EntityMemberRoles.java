/*
 * Groups EntityMemberRole values into fixed sets and offers checks and set operations on a
 * member's roles. The constants name the sets that the checks use: visible roles, invitation roles
 * (also exposed as IMPLICIT_MEMBER), admin roles (also exposed as ALL_ADMINISTRATION_STATUS),
 * member and event status sets, and HAS_MEMBER_RIGHTS as visible plus invitation roles. The
 * boolean helpers test whether a set contains a single role or overlaps one of these groups.
 * filter, addRoles, removeRoles and replaceRoles all end in filterInternal, which normalizes a
 * role set so that workflow states that exclude each other do not appear together. ADMINS_FIRST
 * sorts role sets by their highest administrative or member role.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * EntityMember-Rollen
 */
@ParametersAreNonnullByDefault
public class EntityMemberRoles {
    /**
     * leeres Set
     */
    @SuppressWarnings("unused")
    public static final ImmutableSet<EntityMemberRole> EMPTY = ImmutableSet.<EntityMemberRole>of();

    /**
     * Rollen, mit denen der Member auf der Mitgliederliste angezeigt wird.
     */
    public static final ImmutableSet<EntityMemberRole> VISIBLE_MEMBER =
        ImmutableSet.of(
            EntityMemberRole.ADMIN, EntityMemberRole.CO_ADMIN,
            EntityMemberRole.MEMBER, EntityMemberRole.IS_UNDECIDED,
            EntityMemberRole.EVENT_IS_ATTENDING,
            EntityMemberRole.EVENT_IS_ON_WAITINGLIST,
            EntityMemberRole.EVENT_IS_NOT_ATTENDING,
            EntityMemberRole.EVENT_IS_MAYBE_ATTENDING);

    /**
     * Collection mit allen implizit Mitglied Rollen.
     */
    public static final ImmutableSet<EntityMemberRole> HAS_INVITATION =
        ImmutableSet.of(
            EntityMemberRole.HAS_INVITATION,
            EntityMemberRole.EVENT_IS_INVITED);

    /**
     * Rollen, die implizit Mitglied-Rechte geben.
     */
    public static final ImmutableSet<EntityMemberRole> IMPLICIT_MEMBER =
        HAS_INVITATION;

    /**
     * Admin oder CoAdmin
     */
    public static final ImmutableSet<EntityMemberRole> ADMIN_OR_COADMIN =
            ImmutableSet.of(EntityMemberRole.ADMIN, EntityMemberRole.CO_ADMIN);

    /**
     * Collection mit allen Mitgliedschaftsstatuswerten.
     */
    public static final ImmutableSet<EntityMemberRole> ALL_MEMBER_STATUS =
        ImmutableSet.of(
            EntityMemberRole.MEMBER,
            EntityMemberRole.IS_UNDECIDED,
            EntityMemberRole.HAS_INVITATION,
            EntityMemberRole.HAS_REJECTED,
            EntityMemberRole.HAS_SENT_JOINREQUEST);

    /**
     * Alle Mitgliedschaftsstatuswerte außer HAS_REJECTED.
     */
    public static final ImmutableSet<EntityMemberRole> MEMBERSTATUS_EXCEPT_HAS_REJECTED =
        FluentIterable.from(ALL_MEMBER_STATUS)
            .filter(Predicates.not(Predicates.equalTo(EntityMemberRole.HAS_REJECTED)))
            .toSet();

    /**
     * Collection mit allen Event-Statuswerten.
     */
    public static final ImmutableSet<EntityMemberRole> ALL_EVENT_STATUS =
        ImmutableSet.of(
            EntityMemberRole.EVENT_IS_ATTENDING,
            EntityMemberRole.EVENT_IS_NOT_ATTENDING,
            EntityMemberRole.EVENT_IS_INVITED,
            EntityMemberRole.EVENT_IS_MAYBE_ATTENDING,
            EntityMemberRole.EVENT_IS_ON_WAITINGLIST
            , EntityMemberRole.EVENT_HAS_REJECTED_INVITATION
        );

    /**
     * Collection mit allen Administrationsrollen.
     */
    public static final Set<EntityMemberRole> ALL_ADMINISTRATION_STATUS = ADMIN_OR_COADMIN;

    /**
     * Collection mit allen Mitglied-Rechte gebenden Rollen.
     */
    public static final ImmutableSet<EntityMemberRole> HAS_MEMBER_RIGHTS =
        ImmutableSet.<EntityMemberRole>builder()
            .addAll(VISIBLE_MEMBER)
            .addAll(IMPLICIT_MEMBER)
            .build();

    /**
     * Returns the roles of otherSet that roles lacks, as a live view over both sets; e.g. roles
     * {MEMBER} and otherSet {MEMBER, ADMIN} give {ADMIN}.
     */
    @Nonnull
    public static Sets.SetView<EntityMemberRole> getMissingRoles(
            ImmutableSet<EntityMemberRole> roles, ImmutableSet<EntityMemberRole> otherSet) {
        return Sets.difference(otherSet, roles);
    }

    public static boolean isMember(final Set<EntityMemberRole> roles) {
        return roles.contains(EntityMemberRole.MEMBER);
    }

    public static boolean isUndecided(final Set<EntityMemberRole> roles) {
        return roles.contains(EntityMemberRole.IS_UNDECIDED);
    }

    public static boolean hasInvitation(final Set<EntityMemberRole> roles) {
        return roles.contains(EntityMemberRole.HAS_INVITATION);
    }

    public static boolean hasEventInvitation(final ImmutableSet<EntityMemberRole> roles) {
        return roles.contains(EntityMemberRole.EVENT_IS_INVITED);
    }

    public static boolean hasRejected(final Set<EntityMemberRole> roles) {
        return roles.contains(EntityMemberRole.HAS_REJECTED);
    }

    public static boolean hasRejectedEventInvitation(final ImmutableSet<EntityMemberRole> roles) {
        return roles.contains(EntityMemberRole.EVENT_HAS_REJECTED_INVITATION);
    }

    public static boolean hasSentJoinRequest(
            final Set<EntityMemberRole> roles) {
        return roles.contains(EntityMemberRole.HAS_SENT_JOINREQUEST);
    }

    public static boolean isAdmin(final Set<EntityMemberRole> roles) {
        return roles.contains(EntityMemberRole.ADMIN);
    }

    public static boolean isCoAdmin(final Set<EntityMemberRole> roles) {
        return roles.contains(EntityMemberRole.CO_ADMIN);
    }

    /**
     * True for ADMIN or CO_ADMIN, since it checks overlap with ADMIN_OR_COADMIN.
     */
    public static boolean isAdminOrCoAdmin(final Set<EntityMemberRole> roles) {
        return hasAnyRoleOf(roles, ADMIN_OR_COADMIN);
    }

    /**
     * True for any visible-member role and also for the two invitation roles, so an invited person
     * counts as having member rights.
     */
    public static boolean hasMemberRights(final Set<EntityMemberRole> roles) {
        return hasAnyRoleOf(roles, HAS_MEMBER_RIGHTS);
    }

    public static boolean isShownAsMember(final ImmutableSet<EntityMemberRole> roles) {
        return hasAnyRoleOf(roles, VISIBLE_MEMBER);
    }

    public static boolean isInvited(final Set<EntityMemberRole> roles) {
        return hasAnyRoleOf(roles, HAS_INVITATION);
    }

    /**
     * Checks only the member workflow statuses; event roles alone give false.
     */
    public static boolean hasStatus(final Set<EntityMemberRole> roles) {
        return hasAnyRoleOf(roles, ALL_MEMBER_STATUS);
    }

    public static boolean isOnWaitinglist(final Set<EntityMemberRole> roles) {
        return roles.contains(EntityMemberRole.EVENT_IS_ON_WAITINGLIST);
    }

    public static boolean isAttendingEvent(final Set<EntityMemberRole> roles) {
        return roles.contains(EntityMemberRole.EVENT_IS_ATTENDING);
    }

    public static boolean isNotAttendingEvent(final Set<EntityMemberRole> roles) {
        return roles.contains(EntityMemberRole.EVENT_IS_NOT_ATTENDING);
    }

    public static boolean isMaybeAttendingEvent(final Set<EntityMemberRole> roles) {
        return roles.contains(EntityMemberRole.EVENT_IS_MAYBE_ATTENDING);
    }

    /**
     * True when the two sets share at least one role; both arguments must be non-null.
     */
    public static boolean hasAnyRoleOf(final Set<EntityMemberRole> these,
                                       final Set<EntityMemberRole> those) {
        return !Sets.intersection(these, those).isEmpty();
    }

    @Nonnull
    public static ImmutableSet<EntityMemberRole> filter(final Iterable<EntityMemberRole> roles) {
        // Works on a mutable HashSet copy, because filterInternal changes its argument.
        final ImmutableSet<EntityMemberRole> result = filterInternal(
                Sets.<EntityMemberRole>newHashSet(roles));
        // When nothing changed and roles is itself a Set, the result keeps the input's iteration
        // order rather than the HashSet's; a List or other non-Set input never equals the set, so
        // filterInternal's result is returned.
        return roles.equals(result) ? ImmutableSet.copyOf(roles) : result;
    }

    /**
     * Mutates the given set, and the order of the rules matters: the first rule can add MEMBER,
     * which the second rule then relies on. E.g. {HAS_INVITATION, HAS_SENT_JOINREQUEST} becomes
     * {MEMBER}, {IS_UNDECIDED, HAS_REJECTED} becomes {IS_UNDECIDED}, and {ADMIN, CO_ADMIN} becomes
     * {ADMIN}. Event roles are never touched.
     */
    @Nonnull
    private static ImmutableSet<EntityMemberRole> filterInternal(
            final HashSet<EntityMemberRole> roles) {
        // An invitation plus a join request from the same person means both sides agreed, so the
        // person becomes a member.
        if (hasInvitation(roles) && hasSentJoinRequest(roles)) {
            roles.add(EntityMemberRole.MEMBER);
        }
        // A member needs none of the pending or undecided states, so they are dropped.
        if (isMember(roles)) {
            roles.remove(EntityMemberRole.HAS_INVITATION);
            roles.remove(EntityMemberRole.HAS_SENT_JOINREQUEST);
            roles.remove(EntityMemberRole.HAS_REJECTED);
            roles.remove(EntityMemberRole.IS_UNDECIDED);
        }
        if (isUndecided(roles)) {
            roles.remove(EntityMemberRole.HAS_REJECTED);
        }
        if (isAdmin(roles)) {
            roles.remove(EntityMemberRole.CO_ADMIN);
        }
        return ImmutableSet.<EntityMemberRole>copyOf(roles);
    }

    /**
     * Captures roles for later checks; the predicate yields false for a null input collection or
     * null roles instead of throwing.
     */
    @Nonnull
    public static Predicate<Collection<? extends EntityMemberRole>> hasAnyRolePredicate(
            final Collection<? extends EntityMemberRole> roles) {
        return new Predicate<Collection<? extends EntityMemberRole>>() {
            @Override
            public boolean apply(final Collection<? extends EntityMemberRole> input) {
                return hasAnyRole(roles, input);
            }
        };
    }

    private static boolean hasAnyRole(final Collection<? extends EntityMemberRole> roles,
                                      final Collection<? extends EntityMemberRole> input) {
        // Same result as hasAnyRoleOf, but accepts any collections and tolerates null.
        return input != null && roles != null && !Collections.disjoint(roles, input);
    }

    @SuppressWarnings({"unused"})
    @Nonnull
    public static ImmutableSet<EntityMemberRole> addRoles(final Set<EntityMemberRole> roles,
                                                          final Iterable<EntityMemberRole> newRoles) {
        // Union first, then normalization, so adding HAS_SENT_JOINREQUEST to {HAS_INVITATION}
        // returns {MEMBER}.
        return filterInternal(
                Sets.newHashSet(Iterables.concat(roles, newRoles)));
    }

    @Nonnull
    public static ImmutableSet<EntityMemberRole> removeRoles(Set<EntityMemberRole> roles,
                                                             Set<EntityMemberRole> rolesToRemove) {
        // Normalizes after removing, so what remains is still made consistent, e.g. MEMBER is
        // added when both invitation and join request remain.
        HashSet<EntityMemberRole> temp = Sets.newHashSet(roles);
        temp.removeAll(rolesToRemove);

        return filterInternal(temp);
    }

    @Nonnull
    public static ImmutableSet<EntityMemberRole> replaceRoles(Set<EntityMemberRole> roles,
                                                              Set<EntityMemberRole> rolesToRemove,
                                                              Set<EntityMemberRole> rolesToAdd) {
        HashSet<EntityMemberRole> temp = Sets.newHashSet(roles);
        // Removal runs before addition, so a role present in both rolesToRemove and rolesToAdd
        // ends up in the result.
        temp.removeAll(rolesToRemove);
        temp.addAll(rolesToAdd);

        return filterInternal(temp);
    }

    /**
     * Comperators für Rollenmengen
     */
    public enum Comperators implements Comparator<Set<EntityMemberRole>> {
        /**
         * sortiert Mitglieder so, dass die Admins zuerst kommen
         */
        ADMINS_FIRST {
            @Override
            public int compare(final Set<EntityMemberRole> o1,
                               final Set<EntityMemberRole> o2) {
                // Ascending priority, so admins sort first and null sets sort last.
                return Ints.compare(prio(o1), prio(o2));
            }

            // Returns 0 for admin, 1 for co-admin, 2 for member and 3 otherwise, taking the first
            // match: {CO_ADMIN, MEMBER} gives 1 because CO_ADMIN is checked before MEMBER.
            private int prio(@Nullable final Set<EntityMemberRole> o1) {
                if (o1 == null) {
                    // ohne Rollen ganz nach hinten
                    return 4;
                }
                if (EntityMemberRoles.isAdmin(o1)) {
                    return 0;
                } else if (EntityMemberRoles.isCoAdmin(o1)) {
                    return 1;
                } else if (EntityMemberRoles.isMember(o1)) {
                    return 2;
                }
                // alle übrigen
                return 3;
            }
        };
    }
}
