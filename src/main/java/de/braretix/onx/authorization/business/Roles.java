/*
 * Holds the role tables and set logic that authorization checks share. One part is a fixed mapping
 * from static predefined roles to the entity member roles that satisfy them. The other is an
 * intersection of two role-name sets that treats ALL and LOGGED_IN as wildcards. Both are static,
 * and the private constructor keeps the class from being instantiated.
 */
package de.braretix.onx.authorization.business;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;

import javax.annotation.Nonnull;

public final class Roles {

    private Roles() {
    }

    /**
     * Each static role lists the member roles it is mapped to. ENTITY_CO_ADMIN accepts ADMIN as
     * well as CO_ADMIN, and each entity-level state also accepts its event counterpart; for
     * example, ENTITY_UNDECIDED accepts IS_UNDECIDED or EVENT_IS_MAYBE_ATTENDING. A set multimap
     * keeps a repeated pair only once.
     */
    public static final ImmutableSetMultimap<StaticRole, EntityMemberRole> STATIC_ROLE_MAPPING =
        ImmutableSetMultimap.<StaticRole, EntityMemberRole>builder()
            .putAll(
                StaticPredefinedRole.ENTITY_CO_ADMIN,
                EntityMemberRole.ADMIN,
                EntityMemberRole.CO_ADMIN)
            .putAll(StaticPredefinedRole.ENTITY_ADMIN, EntityMemberRole.ADMIN)
            .putAll(
                StaticPredefinedRole.ENTITY_HAS_REJECTED,
                EntityMemberRole.HAS_REJECTED,
                EntityMemberRole.EVENT_HAS_REJECTED_INVITATION)
            .putAll(
                StaticPredefinedRole.ENTITY_MEMBER, EntityMemberRoles.HAS_MEMBER_RIGHTS)
            .putAll(
                StaticPredefinedRole.ENTITY_HAS_INVITATION,
                EntityMemberRole.HAS_INVITATION,
                EntityMemberRole.EVENT_IS_INVITED)
            .putAll(
                StaticPredefinedRole.ENTITY_UNDECIDED,
                EntityMemberRole.IS_UNDECIDED,
                EntityMemberRole.EVENT_IS_MAYBE_ATTENDING)
            .putAll(
                StaticPredefinedRole.ENTITY_HAS_SEND_JOINREQUEST,
                EntityMemberRole.HAS_SENT_JOINREQUEST,
                EntityMemberRole.EVENT_IS_ON_WAITINGLIST)
            .put(StaticPredefinedRole.EVENT_IS_ATTENDING, EntityMemberRole.EVENT_IS_ATTENDING)
            .put(StaticPredefinedRole.EVENT_IS_NOT_ATTENDING, EntityMemberRole.EVENT_IS_NOT_ATTENDING)
            .put(StaticPredefinedRole.EVENT_IS_MAYBE_ATTENDING, EntityMemberRole.EVENT_IS_MAYBE_ATTENDING)
            .put(StaticPredefinedRole.EVENT_IS_ON_WAITINGLIST, EntityMemberRole.EVENT_IS_ON_WAITINGLIST)
            .put(StaticPredefinedRole.EVENT_IS_INVITED, EntityMemberRole.EVENT_IS_INVITED)
            .put(StaticPredefinedRole.EVENT_HAS_REJECTED_INVITATION, EntityMemberRole.EVENT_HAS_REJECTED_INVITATION)
            .build();

    /**
     * Having ALL counts as having LOGGED_IN. ALL wins only when both sides hold it, and a wildcard
     * side leaves the other set unchanged. Examples: {ALL} and {LOGGED_IN, X} give {LOGGED_IN};
     * {LOGGED_IN} and {ADMIN} give {ADMIN}; {ADMIN, X} and {ADMIN} give {ADMIN}.
     */
    @Nonnull
    public static final ImmutableSet<String>
    intersectRoles(
        @Nonnull
        final ImmutableSet<String> a,
        @Nonnull
        final ImmutableSet<String> b) {
        final String all = StaticPredefinedRole.ALL.getName();
        final String loggedIn = StaticPredefinedRole.LOGGED_IN.getName();
        final boolean aHasAll = a.contains(all);
        final boolean bHasAll = b.contains(all);
        if (aHasAll && bHasAll) {
            return ImmutableSet.of(all);
        }
        final boolean aHasLoggedIn = aHasAll || a.contains(loggedIn);
        final boolean bHasLoggedIn = bHasAll || b.contains(loggedIn);
        if (aHasLoggedIn && bHasLoggedIn) {
            return ImmutableSet.of(loggedIn);
        }
        if (aHasLoggedIn) {
            return b;
        }
        if (bHasLoggedIn) {
            return a;
        }
        return ImmutableSet.copyOf(Sets.intersection(a, b));
    }

}
