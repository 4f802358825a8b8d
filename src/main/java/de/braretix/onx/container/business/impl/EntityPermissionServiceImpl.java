/*
 * Turns the person-independent authorization expressions of entities into per-action visibility
 * expressions for drive items. expressionsForEntityFunction does all bulk loading up front: it
 * fetches one expression per entity and action, collects the role variables it can translate, and
 * builds per-entity replacements for the two parent-inheritance variables from each entity's
 * bequeathing parents. The returned function then only rewrites and simplifies the preloaded
 * expressions for one entity, apart from a tenant lookup when an expression simplifies to TRUE.
 * Callers must pass every entity they will later apply the function to, since an entity that was
 * not loaded yields FALSE for each action.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Table;

import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.ItemIdAndAction;
import de.braretix.onx.authorization.business.StaticPredefinedRole;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.business.EntityPermissionService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.business.DriveAction;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.toolbox.guava.collect.Multimaps2;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class EntityPermissionServiceImpl implements EntityPermissionService {

    private static final Logger LOG = LoggerFactory.getLogger(EntityPermissionServiceImpl.class);

    /**
     * Roles whose variables are scoped to a single entity; in a translated expression each becomes
     * a variable named by the role name, a comma and the entity id.
     */
    private static final ImmutableSet<Role> ENTITY_ROLES = ImmutableSet.of(
            StaticPredefinedRole.ENTITY_ADMIN,
            StaticPredefinedRole.ENTITY_CO_ADMIN,
            StaticPredefinedRole.ENTITY_HAS_INVITATION,
            StaticPredefinedRole.ENTITY_HAS_REJECTED,
            StaticPredefinedRole.ENTITY_HAS_SEND_JOINREQUEST,
            StaticPredefinedRole.ENTITY_MEMBER,
            StaticPredefinedRole.ENTITY_UNDECIDED,
            StaticPredefinedRole.ENTITY_VERSION_REVIEWER,
            StaticPredefinedRole.EVENT_HAS_REJECTED_INVITATION,
            StaticPredefinedRole.EVENT_IS_ATTENDING,
            StaticPredefinedRole.EVENT_IS_INVITED,
            StaticPredefinedRole.EVENT_IS_MAYBE_ATTENDING,
            StaticPredefinedRole.EVENT_IS_NOT_ATTENDING,
            StaticPredefinedRole.EVENT_IS_ON_WAITINGLIST,
            StaticPredefinedRole.ENTITY_ASSIGNEE);

    /**
     * Name-and-parameter form of ENTITY_ROLES, so that variables found in a loaded expression can
     * be matched against these roles directly.
     */
    private static final ImmutableSet<NameAndParam> ENTITY_ROLE_NAMES = ENTITY_ROLES.stream()
            .map(Authority::getNameAndParam)
            .collect(ImmutableSet.toImmutableSet());

    /**
     * Maps a parent entity to its member variable, built from the ENTITY_MEMBER role name, a comma
     * and the parent id.
     */
    private static final Function<EntityId, BoolExpr> MEMBER_ROLE_FUNCTION = new NullPermeableFunction<>() {

        @Override
        protected BoolExpr applySafe(EntityId input) {
            return BoolExpr.var(StaticPredefinedRole.ENTITY_MEMBER.name() + "," + input.getId());
        }
    };

    /**
     * A parent's admins are its co-admins or its admins, so one parent maps to the OR of both
     * variables for its id.
     */
    private static final Function<EntityId, BoolExpr> ADMIN_ROLE_FUNCTION = new NullPermeableFunction<>() {

        @Override
        protected BoolExpr applySafe(EntityId input) {
            return BoolExpr.or(BoolExpr.var(StaticPredefinedRole.ENTITY_CO_ADMIN.name() + "," + input.getId()),
                    BoolExpr.var(StaticPredefinedRole.ENTITY_ADMIN.name() + "," + input.getId()));
        }
    };

    private final AuthorizationContextProvider _authorizationContextProvider;
    private final ConfigFileService _configFileService;
    private final EntityChildrenService _entityChildrenService;
    private final EntityService _entityService;

    @Autowired
    public EntityPermissionServiceImpl(AuthorizationContextProvider authorizationContextProvider,
            ConfigFileService configFileService, EntityChildrenService entityChildrenService, EntityService entityService) {
        super();
        _authorizationContextProvider = authorizationContextProvider;
        _configFileService = configFileService;
        _entityChildrenService = entityChildrenService;
        _entityService = entityService;
    }

    /**
     * The translatable variables are all entity-scoped roles, four further predefined roles and
     * every person role of the current config file, each reduced to its bare name with no
     * parameter.
     */
    @Nonnull
    private ImmutableSet<NameAndParam> getSupportedVars() {
        return FluentIterable.from(ENTITY_ROLES).append(
                    StaticPredefinedRole.LOGGED_IN,
                    StaticPredefinedRole.ENTITY_MEMBER_OF_PARENT,
                    StaticPredefinedRole.ENTITY_ADMIN_OF_PARENT,
                    StaticPredefinedRole.WORKSTREAM_MESSAGE_AUTHOR)
                .append(_configFileService.getConfigFile().getAllPersonRoles())
                .transform(Role.TO_NAME)
                .transform(NameAndParam.FROM_STRING_NO_PARAM)
                .toSet();
    }

    /**
     * Builds the replacements for ENTITY_MEMBER_OF_PARENT and ENTITY_ADMIN_OF_PARENT for each
     * entity whose expressions use any variable. Each replacement is an OR over the parents that
     * bequeath members or admins to that entity; for instance, a child whose member-bequeathing
     * parents are A and B gets A's member variable OR B's member variable.
     */
    @Nonnull
    private Table<EntityId, NameAndParam, BoolExpr> getInheritedMemberSubstitutions(
            ImmutableMap<ItemIdAndAction, BoolExpr> exprs) {

        final ImmutableSetMultimap<EntityId, NameAndParam> usedVariables = getUsedVariablesForEntities(exprs);
        final NameAndParam entityMemberOfParent = StaticPredefinedRole.ENTITY_MEMBER_OF_PARENT.getNameAndParam();
        final NameAndParam entityAdminOfParent = StaticPredefinedRole.ENTITY_ADMIN_OF_PARENT.getNameAndParam();
        // Parents are looked up only for the entities that actually use the respective variable,
        // so the two bulk queries stay as small as the expressions allow; the other entities get
        // an empty parent set below.
        final Set<EntityId> inheritMembers = usedVariables.inverse().get(entityMemberOfParent);
        final Set<EntityId> inheritAdmins = usedVariables.inverse().get(entityAdminOfParent);
        final ImmutableSetMultimap<EntityId, EntityId> memberParents = _entityChildrenService
                .getBequeathingEntityParentsByChildIds(inheritMembers, InheritsRole.INHERIT_MEMBERS);
        final ImmutableSetMultimap<EntityId, EntityId> adminParents = _entityChildrenService
                .getBequeathingEntityParentsByChildIds(inheritAdmins, InheritsRole.INHERIT_ADMINS);

        final ImmutableTable.Builder<EntityId, NameAndParam, BoolExpr> result = ImmutableTable.builder();

        // Rows are written for every entity with used variables, not only for those using the
        // parent variables, so each such entity has both cells filled.
        for (EntityId id : usedVariables.keySet()) {
            result.put(id, entityMemberOfParent,
                    BoolExpr.or(memberParents.get(id).stream()
                            .map(MEMBER_ROLE_FUNCTION)
                            .collect(Collectors.toList())));

            result.put(id, entityAdminOfParent,
                    BoolExpr.or(adminParents.get(id).stream()
                            .map(ADMIN_ROLE_FUNCTION)
                            .collect(Collectors.toList())));
        }
        return result.build();
    }

    /**
     * Pairs every requested entity with every drive action and asks the person-independent
     * authorization context for all needed expressions in one bulk call, keyed by entity and
     * action.
     */
    @Nonnull
    private ImmutableMap<ItemIdAndAction, BoolExpr> loadExpressions(Set<EntityId> entityIds) {
        final ImmutableSetMultimap<EntityId, Action> actions = Multimaps2.cartesianProduct(entityIds,
                DriveAction.ALL_ACTIONS);
        return _authorizationContextProvider.getPersonIndependentAuthorizationContext()
                .neededExpressionsForActionsBulked(actions);
    }

    /**
     * Gathers, per entity, the variables used by any of its action expressions; entries whose item
     * is not an entity are skipped.
     */
    @Nonnull
    private static ImmutableSetMultimap<EntityId, NameAndParam> getUsedVariablesForEntities(
            ImmutableMap<ItemIdAndAction, BoolExpr> exprs) {

        final ImmutableSetMultimap.Builder<EntityId, NameAndParam> result = ImmutableSetMultimap.builder();

        for (Map.Entry<ItemIdAndAction, BoolExpr> e : exprs.entrySet()) {
            final ItemId itemId = e.getKey().getItemId();
            if (itemId instanceof EntityId) {
                result.putAll((EntityId) itemId, e.getValue().usedVariables());
            }
        }
        return result.build();
    }

    /**
     * The driveActions set only decides the keys of each returned map; expressions are always
     * loaded for all drive actions.
     */
    @Override
    public Function<EntityId, ImmutableMap<DriveAction, BoolExpr>> expressionsForEntityFunction(
            Set<EntityId> entityIds, Set<DriveAction> driveActions) {

        final ImmutableMap<ItemIdAndAction, BoolExpr> toroExpressions = loadExpressions(entityIds);
        final ImmutableSet<NameAndParam> supportedVars = getSupportedVars();
        final Table<EntityId, NameAndParam, BoolExpr> inheritedMemberSubstitutions = getInheritedMemberSubstitutions(
                toroExpressions);

        // A null entity id maps to an empty map instead of failing.
        return entityId -> {
            if (entityId == null) {
                return ImmutableMap.of();
            }

            // Rewrites one variable of a loaded expression for this entity: unknown variables
            // become FALSE with a warning, entity-scoped roles are bound to this entity's id,
            // LOGGED_IN becomes TRUE, and the remaining names are looked up in the inheritance
            // table for this entity.
            final Function<NameAndParam, BoolExpr> translateToDriveExpressionFunction = expr -> {
                if (!supportedVars.contains(expr)) {
                    LOG.warn("Ignoring unsupported roles in Entity privacy settings for Drive: {}", expr);
                    return BoolExpr.FALSE;
                } else if (ENTITY_ROLE_NAMES.contains(expr)) {
                    return BoolExpr.var(expr.getName() + "," + entityId.getId());
                } else if (StaticPredefinedRole.LOGGED_IN.getNameAndParam().equals(expr)) {
                    return BoolExpr.TRUE;
                } else {
                    return inheritedMemberSubstitutions.get(entityId, expr);
                }
            };

            return driveActions.stream()
                    .collect(ImmutableMap.<DriveAction, DriveAction, BoolExpr> toImmutableMap(a -> a,
                            driveAction -> {
                                final ItemIdAndAction itemIdAndAction = new ItemIdAndAction(entityId,
                                        driveAction.getAction());
                                final BoolExpr toroExpressionForAction = toroExpressions.get(itemIdAndAction);
                                // An entity and action with no loaded expression is denied.
                                if (toroExpressionForAction == null) {
                                    return BoolExpr.FALSE;
                                } else {
                                    final BoolExpr driveExpression = toroExpressionForAction
                                            .substitute(translateToDriveExpressionFunction);
                                    // Simplifying first lets an expression that always holds, such
                                    // as one where LOGGED_IN is part of an OR and so became TRUE,
                                    // be caught by the check below.
                                    final BoolExpr simplifiedExpression = driveExpression.simplify();
                                    if (!simplifiedExpression.equals(BoolExpr.TRUE)) {
                                        return simplifiedExpression;
                                    } else {
                                        // An unconditionally true expression is narrowed to the
                                        // entity's tenant or a superadmin, using a variable
                                        // holding the tenant id string and the SUPERADMIN
                                        // variable; this costs one entity lookup for each such
                                        // action.
                                        final TenantId tenantId = _entityService.getByIdNotNull(entityId).getTenantId();
                                        return BoolExpr.or(BoolExpr.var(tenantId.asString()),
                                                BoolExpr.var("SUPERADMIN"));
                                    }
                                }
                            }));
        };
    }
}
