package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.Roles;
import de.braretix.onx.authorization.business.StaticPredefinedRole;
import de.braretix.onx.authorization.business.StaticRole;
import de.braretix.onx.authorization.business.TenantRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.searchnew.business.RolesSearchService;
import de.braretix.onx.tenant.business.PersonTenantService;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Splits the roles that grant an action into the two kinds the search index knows. Static roles
 * hold for a person regardless of the item (ALL, LOGGED_IN and every role that is no StaticRole:
 * person, tenant and user group roles); they are stored by name in visible_for_roles and matched
 * against {@link #getStaticUserRolesForSearchQuery(PersonId)}. Item dependant roles (the other
 * StaticRoles, e.g. ENTITY_MEMBER) only hold within an item; they are resolved to the persons that
 * hold them there and stored as visible_for_persons.
 */
@Service
@ParametersAreNonnullByDefault
public class RolesSearchServiceImpl implements RolesSearchService {

    private static final Logger LOG = LoggerFactory.getLogger(RolesSearchServiceImpl.class);

    /**
     * The static roles that need no item to be evaluated.
     */
    private static final ImmutableSet<StaticRole> ITEM_INDEPENDENT_STATIC_ROLES = ImmutableSet.<StaticRole> of(
            StaticPredefinedRole.ALL, StaticPredefinedRole.LOGGED_IN);

    private final PersonRoleService _personRoleService;

    private final PersonTenantService _personTenantService;

    private final EntityMemberService _entityMemberService;

    @Autowired
    public RolesSearchServiceImpl(final PersonRoleService personRoleService, final PersonTenantService personTenantService,
            final EntityMemberService entityMemberService) {
        _personRoleService = personRoleService;
        _personTenantService = personTenantService;
        _entityMemberService = entityMemberService;
    }

    /**
     * Whether the role only holds within an item.
     */
    public static boolean isItemDependant(final Role role) {
        return role instanceof StaticRole && !ITEM_INDEPENDENT_STATIC_ROLES.contains(role);
    }

    /**
     * The roles that grant any of the given actions and hold regardless of the item. Needed roles of
     * other actions are ignored; a null multimap gives an empty set.
     */
    @Nonnull
    public static ImmutableSet<Role> getStaticRoles(@Nullable final Multimap<Action, ? extends Role> neededRoles,
            final Set<? extends Action> actions) {
        final ImmutableSet.Builder<Role> result = ImmutableSet.builder();
        for (final Role role : getNeededRoles(neededRoles, actions)) {
            if (!isItemDependant(role)) {
                result.add(role);
            }
        }
        return result.build();
    }

    /**
     * The roles that grant any of the given actions and only hold within the item. A null multimap
     * gives an empty set.
     */
    @Nonnull
    public static ImmutableSet<StaticRole> getItemDependantRoles(@Nullable final Multimap<Action, ? extends Role> neededRoles,
            final Set<? extends Action> actions) {
        final ImmutableSet.Builder<StaticRole> result = ImmutableSet.builder();
        for (final Role role : getNeededRoles(neededRoles, actions)) {
            if (isItemDependant(role)) {
                result.add((StaticRole) role);
            }
        }
        return result.build();
    }

    @Nonnull
    private static ImmutableSet<Role> getNeededRoles(@Nullable final Multimap<Action, ? extends Role> neededRoles,
            final Set<? extends Action> actions) {
        if (neededRoles == null) {
            return ImmutableSet.of();
        }
        final ImmutableSet.Builder<Role> result = ImmutableSet.builder();
        for (final Action action : actions) {
            result.addAll(neededRoles.get(action));
        }
        return result.build();
    }

    /**
     * Besides the names of the static roles, the person's own roles towards the permission service
     * (its profile role, the member role of each of its tenants): profiles are visible to the roles
     * the permission service names for them.
     */
    @Override
    public ImmutableSet<String> getStaticUserRolesForSearchQuery(@Nullable final PersonId person) {
        final ImmutableSet.Builder<Role> roles = ImmutableSet.builder();
        // Everybody, including anonymous users, has ALL.
        roles.add(StaticPredefinedRole.ALL);
        if (person == null) {
            return AuthorityUtil.names(roles.build());
        }
        roles.add(StaticPredefinedRole.LOGGED_IN);
        final ImmutableSet<PersonRole> personRoles = _personRoleService.getPersonRoles(person);
        roles.addAll(personRoles);
        final ImmutableSet.Builder<String> permissionRoles = ImmutableSet.builder();
        permissionRoles.add(de.braretix.permission.client.model.Role.profileRole(person.getId()).asString());
        for (final TenantId tenantId : _personTenantService.getTenantIdsForPerson(person)) {
            roles.add(TenantRole.of(tenantId));
            permissionRoles.add(de.braretix.permission.client.model.Role.tenantRole(tenantId.getId()).asString());
        }
        return ImmutableSet.<String> builder().addAll(AuthorityUtil.names(roles.build())).addAll(permissionRoles.build()).build();
    }

    @Override
    public ImmutableSet<PersonId> getPersonIdsForItemDependantRoles(final ItemId containerId, final ImmutableSet<StaticRole> containerRoles) {
        final ImmutableSetMultimap.Builder<ItemId, Role> relevant = ImmutableSetMultimap.builder();
        relevant.putAll(containerId, containerRoles);
        final ImmutableSet.Builder<PersonId> result = ImmutableSet.builder();
        for (final ImmutableSetMultimap<ItemId, PersonId> personsByContainer : getPersonIdsForItemDependantRoles(relevant.build()).values()) {
            result.addAll(personsByContainer.get(containerId));
        }
        return result.build();
    }

    @Override
    public ImmutableMap<StaticRole, ImmutableSetMultimap<ItemId, PersonId>> getPersonIdsForItemDependantRoles(
            final ImmutableSetMultimap<? extends ItemId, ? extends Role> relevantContainerIdsByRole) {
        // Group the entity containers by role; only entities have members, so the roles of other
        // containers resolve to nobody.
        final Map<StaticRole, ImmutableSet.Builder<EntityId>> entityIdsByRole = new HashMap<>();
        for (final Map.Entry<? extends ItemId, ? extends Role> entry : relevantContainerIdsByRole.entries()) {
            final Role role = entry.getValue();
            if (!isItemDependant(role)) {
                continue;
            }
            if (entry.getKey() instanceof EntityId) {
                entityIdsByRole.computeIfAbsent((StaticRole) role, r -> ImmutableSet.builder()).add((EntityId) entry.getKey());
            } else {
                LOG.debug("Item dependant role {} is not resolved for non-entity container {}", role, entry.getKey());
            }
        }
        if (entityIdsByRole.isEmpty()) {
            return ImmutableMap.of();
        }

        // The memberships of all entities are loaded once and shared by all member-based roles.
        final ImmutableSet.Builder<EntityId> allEntityIds = ImmutableSet.builder();
        for (final ImmutableSet.Builder<EntityId> ids : entityIdsByRole.values()) {
            allEntityIds.addAll(ids.build());
        }
        final ImmutableListMultimap<EntityId, EntityMemberWithPerson> members = _entityMemberService.getEntityMembersByEntityIds(allEntityIds.build());

        final ImmutableMap.Builder<StaticRole, ImmutableSetMultimap<ItemId, PersonId>> result = ImmutableMap.builder();
        for (final Map.Entry<StaticRole, ImmutableSet.Builder<EntityId>> entry : entityIdsByRole.entrySet()) {
            final StaticRole role = entry.getKey();
            final ImmutableSet<EntityId> entityIds = entry.getValue().build();
            final ImmutableSetMultimap.Builder<ItemId, PersonId> persons = ImmutableSetMultimap.builder();
            if (role == StaticPredefinedRole.ENTITY_MEMBER_OF_PARENT) {
                persons.putAll(_entityMemberService.getInheritedMembers(InheritsRole.INHERIT_MEMBERS, entityIds));
            } else if (role == StaticPredefinedRole.ENTITY_ADMIN_OF_PARENT) {
                persons.putAll(_entityMemberService.getInheritedMembers(InheritsRole.INHERIT_ADMINS, entityIds));
            } else {
                // The generic co-admin role stands for the entity co-admin role within entities.
                final StaticRole memberRole = role == StaticPredefinedRole.CO_ADMIN ? StaticPredefinedRole.ENTITY_CO_ADMIN : role;
                final ImmutableSet<EntityMemberRole> memberRoles = Roles.STATIC_ROLE_MAPPING.get(memberRole);
                if (memberRoles.isEmpty()) {
                    LOG.debug("Item dependant role {} has no entity member roles, it is held by nobody", role);
                }
                for (final EntityId entityId : entityIds) {
                    for (final EntityMemberWithPerson member : members.get(entityId)) {
                        if (!Sets.intersection(member.getRoles(), memberRoles).isEmpty()) {
                            persons.put(entityId, member.getPersonId());
                        }
                    }
                }
            }
            result.put(role, persons.build());
        }
        return result.build();
    }
}
