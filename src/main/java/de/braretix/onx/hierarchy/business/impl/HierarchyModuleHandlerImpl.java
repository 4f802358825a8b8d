/*
 * Supplies the hierarchy module's data for one entity: the tree of that entity's children and the
 * set of create actions the user may use in that tree. getModuleData first resolves which entity
 * types the tree shows. These come from the configuration for the entity's type and the hierarchy
 * component, or else from the ordered list of all entity types. It then uses those same types for
 * both the authorization check and the HierarchyService child tree. create does nothing for this
 * module.
 */
package de.braretix.onx.hierarchy.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.DynamicAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.OptionName;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.hierarchy.business.HierarchyModuleHandler;
import de.braretix.onx.hierarchy.business.HierarchyService;
import de.braretix.onx.hierarchy.shared.model.HierarchyModuleData;

import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HierarchyModuleHandlerImpl
        implements HierarchyModuleHandler
{
    private final HierarchyService _hierarchyService;
    private final ConfigFileService _configFileService;
    private final EntityConfigService _entityConfigService;

    @Autowired
    @ParametersAreNonnullByDefault
    public HierarchyModuleHandlerImpl(HierarchyService hierarchyService, ConfigFileService configFileService,
            EntityConfigService entityConfigService)
    {
        _hierarchyService = hierarchyService;
        _configFileService = configFileService;
        _entityConfigService = entityConfigService;
    }

    @Override
    public void create(ComponentType componentType, Iterable<DBEntity> entities, ServerEventCollector eventCollector)
    {
        // noop
    }

    @Override
    public ModuleData getModuleData(SearchAuthorizationCheckContext authorizationContext,
                                    EntityItem entity, ComponentType componentType)
    {
        ImmutableSet<EntityType> entityTypes = getEntityTypes(entity.getEntity());
        ImmutableSet<Action> createPermissions = getAllowedCreateActions(authorizationContext, entity, entityTypes);
        return new HierarchyModuleData(_hierarchyService.getChildTree(entity.getId(), entityTypes, authorizationContext),
                                       createPermissions);
    }

    /**
     * Convert available {@link EntityType}s for tree to {@link Action}s for these {@link EntityType}s:
     * <ul>
     * <li>Derive permissions from {@link #getEntityTypes(DBEntity)}</li>
     * <li>Filter by {@link Actions#entitySelectParent(EntityType)} and convert to {@link Action}</li>
     * <li>Filter by {@link Actions#entityCreate(EntityType)} and convert to {@link Action}</li>
     * </ul>
     *
     * @return {@link Action} set which can be used to create entities in the tree.
     */
    @Nonnull
    private ImmutableSet<Action> getAllowedCreateActions(SearchAuthorizationCheckContext authorizationContext,
                                                         EntityItem entity, ImmutableSet<EntityType> entityTypes)
    {
        // The check runs in two steps. First, the select-parent action for each tree type is
        // checked on this entity. Second, the create action is checked only for the types that
        // passed. Example: with types X and Y, if only the select-parent action for X is allowed,
        // the second call asks about create for X alone and returns that action if it is allowed.
        ImmutableSet<Action> allowedSelectParentActions = authorizationContext.may(entity,
                convert(entityTypes, Actions::entitySelectParent));

        // Turns the allowed actions back into entity types; an action that is not a DynamicAction
        // maps to null and is dropped by convert.
        ImmutableSet<EntityType> allowedSelectParentTypes =
                convert(allowedSelectParentActions, HierarchyModuleHandlerImpl::actionToEntityType);

        return authorizationContext.may(entity,
                convert(allowedSelectParentTypes, Actions::entityCreate));
    }

    /**
     * Maps each input and collects into an immutable set, dropping null results and merging equal
     * outputs; an empty input gives an empty set.
     */
    @Nonnull
    private static <I, O> ImmutableSet<O> convert(Set<I> inputs, Function<I, O> converter)
    {
        return inputs.stream()
                .map(converter)
                .filter(Objects::nonNull)
                .collect(ImmutableSet.toImmutableSet());

    }

    @CheckForNull
    private static EntityType actionToEntityType(Action action)
    {
        if (action instanceof DynamicAction)
        {
            DynamicAction dynamicAction = (DynamicAction) action;
            // The parameter must be the exact name of an EntityType constant; otherwise valueOf
            // throws IllegalArgumentException, or NullPointerException if it is null.
            return EntityType.valueOf(dynamicAction.getParameter());
        }
        return null;
    }

    @Nonnull
    private ImmutableSet<EntityType> getEntityTypes(@Nonnull DBEntity entity)
    {
        // The option listing the tree's entity types is looked up under a path made of this
        // entity's type followed by the hierarchy component.
        ImmutableSet<EntityType> entityTypes = _configFileService
                .getConfigFile()
                .getConfigurationFor(
                        Path.builder().add(entity.getType()).add(StaticComponentType.HIERARCHY).build(),
                        OptionName.HIERARCHY_ENTITY_TYPES);
        // Configured types take precedence; when the option yields no types, the full ordered list
        // from the entity configuration is used instead.
        if (!CollectionUtil.isEmpty(entityTypes))
        {
            return entityTypes;
        }

        return _entityConfigService.getOrderedEntityTypes();
    }
}
