package de.braretix.onx.common.shared.model.action;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterators;

import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Factory methods for the parameterised actions. Each one fixes the DynamicActionCreator and
 * derives the parameter from its argument.
 */
public final class Actions
{

    /**
     * Built once when the class loads, with one ENTITY_MODIFY_TAB action per
     * TabNameForConfiguration constant. Adding a tab constant adds an action here.
     */
    public static final ImmutableSet<Action> ENTITY_EDIT_TAB_ACTIONS = FluentIterable.from(TabNameForConfiguration.values())
            .<Action>transform(Actions::entityModifyTab).toSet();

    private Actions()
    {
        // private to avoid instantiation
    }

    /**
     *
     * @param tabName
     *            The specific tab which is access for modification (MEMBERS, IMAGE, PRIVACY,SETTINGS, {@link TabNameForConfiguration}
     * @return resource identifier representing the possibility to modify the tab
     */
    @Nonnull
    public static DynamicAction entityModifyTab(@Nonnull TabNameForConfiguration tabName)
    {
        // The parameter is the enum constant name. Renaming a tab constant changes the parameter,
        // and with it equality to actions created earlier.
        return DynamicActionCreator.ENTITY_MODIFY_TAB.create(tabName.name());
    }

    @Nonnull
    public static ImmutableSet<Action> createTabNameBasedAction(@Nonnull final DynamicActionCreator creator)
    {
        // Builds one action per tab for any creator. Passing ENTITY_MODIFY_TAB yields a set equal
        // to ENTITY_EDIT_TAB_ACTIONS. values() holds no nulls, so the null branch is not taken.
        return ImmutableSet.copyOf(Iterators.transform(Iterators.forArray(TabNameForConfiguration.values()),
                new Function<TabNameForConfiguration, Action>()
                {

                    @Override
                    public Action apply(@Nullable TabNameForConfiguration input)
                    {
                        return input != null ? creator.create(input.name()) : null;
                    }
                }));
    }

    /**
     *
     * @param entityType
     *            The particular {@link EntityType} for which the resource identifier should be created
     * @return resource identifier representing the possibility to select (not necessarily modify) the parent of the
     *         entity with the given entity type
     */
    @Nonnull
    public static DynamicAction entitySelectParent(@Nonnull EntityType entityType)
    {
        // Keyed by the type name only, so two EntityType instances with the same name give equal
        // actions.
        return DynamicActionCreator.ENTITY_SELECT_PARENT.create(entityType.getName());
    }

    /**
     *
     * @param entityType
     *            The particular {@link EntityType} for which the resource identifier should be created
     * @return resource identifier representing the possibility to modify the parent of the entity with the given entity
     *         type
     */
    @Nonnull
    public static DynamicAction entityModifyParent(@Nonnull EntityType entityType)
    {
        return DynamicActionCreator.ENTITY_MODIFY_PARENT.create(entityType.getName());
    }

    @Nonnull
    public static DynamicAction entityCreate(@Nonnull EntityType entityType)
    {
        return DynamicActionCreator.ENTITY_CREATE.create(entityType.getName());
    }

    @Nonnull
    public static DynamicAction startpageCreateEntity(@Nonnull EntityType entityType)
    {
        return DynamicActionCreator.STARTPAGE_CREATE_ENTITY.create(entityType.getName());
    }

    @Nonnull
    public static ImmutableSet<Action> createEntityTypeBasedAction(@Nonnull final DynamicActionCreator creator,
            @Nonnull Iterable<EntityType> entityTypes)
    {
        // Types sharing a name collapse into one element. An empty iterable gives an empty set,
        // and the set keeps the first-seen order.
        return FluentIterable.from(entityTypes)
                .<Action>transform(entityType -> {
                    return creator.create(entityType.getName());
                }).toSet();
    }
}
