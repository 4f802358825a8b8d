package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.MemberChangeOptions;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Implementations receive both the old and the new role sets. An empty new set means the member
 * lost all roles. Being a functional interface, it can be supplied as a lambda, with NOTHING as
 * the no-op instance.
 */
@ParametersAreNonnullByDefault
@FunctionalInterface
public interface EntityMemberChangedCallback {

    /** Nothing-doing implementation. */
    EntityMemberChangedCallback NOTHING = (entityId, memberId, newRolesSet, oldRolesSet, memberChangeOptions,
            eventCollector) -> {
    };

    /**
     * This callback is called to react on role changes.
     *
     * @param entityId
     *            ID of the affected entity.
     * @param memberId
     *            ID of the affected member.
     * @param newRolesSet
     *            new set of roles assigned, always valid, empty when removing all roles.
     * @param oldRolesSet
     *            old set of roles assigned.
     * @param memberChangeOptions
     *            additional options, {@link MemberChangeOptions#SKIP_NOTIFICATIONS} when no notifications are expected.
     * @param eventCollector
     *            collects server events for later commit.
     */
    void onMemberRolesChanged(EntityId entityId, PersonId memberId, ImmutableSet<EntityMemberRole> newRolesSet,
            ImmutableSet<EntityMemberRole> oldRolesSet, MemberChangeOptions memberChangeOptions,
            ServerEventCollector eventCollector);

}
