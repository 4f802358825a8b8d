/*
 * Resolves a creator name plus parameter string to a ComponentType. At class load it builds
 * CREATORS from every StaticComponentType constant and every DynamicComponentTypeCreator constant,
 * keyed through Creator.TO_NAME. valueOf looks up the creator by name and hands the parameter to
 * its create method, so static types ignore the parameter while dynamic ones keep it.
 * childEntities is a shortcut that builds the dynamic type from an EntityType's name.
 */
package de.braretix.onx.common.shared.model.component;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;

import de.braretix.onx.common.shared.model.Creator;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ComponentTypes {
    /**
     * Null-tolerant so it can be used in collection transforms: a null EntityType maps to null
     * instead of failing.
     */
    public static final Function<EntityType, DynamicComponentType> ENTITY_TYPE_TO_CHILD_ENTITIES_COMPONENT_TYPE =
            new Function<EntityType, DynamicComponentType>() {
                @Override
                public DynamicComponentType apply(EntityType input) {
                    return input != null ? childEntities(input) : null;
                }
            };

    private static final ImmutableMap<String, ComponentTypeCreator<?>> CREATORS = createCreatorMap();

    /**
     * Maps the names of all {@link StaticComponentType} instances and all {@link DynamicComponentTypeCreator} instances to the
     * creator of that name.
     */
    @Nonnull
    private static ImmutableMap<String, ComponentTypeCreator<?>> createCreatorMap() {
        // Maps.uniqueIndex throws on a duplicate name within one enum, and build() throws if a
        // static and a dynamic creator share a name, so any name clash makes class initialization
        // fail.
        ImmutableMap.Builder<String, ComponentTypeCreator<?>> result = ImmutableMap.builder();
        result.putAll(indexByName(StaticComponentType.values()));
        result.putAll(indexByName(DynamicComponentTypeCreator.values()));
        return result.build();
    }

    @Nonnull
    private static ImmutableMap<String, ComponentTypeCreator<?>> indexByName(@Nonnull ComponentTypeCreator<?>[] values) {
        return Maps.uniqueIndex(Iterators.forArray(values), Creator.TO_NAME);
    }

    @Nonnull
    public static DynamicComponentType childEntities(@Nonnull EntityType entityType) {
        return DynamicComponentTypeCreator.CHILD_ENTITIES.create(entityType.getName());
    }

    @Nonnull
    public static ComponentType valueOf(@Nullable String name, @Nullable String param) {
        // An unknown name finds no creator and ends in the exception below; e.g.
        // ("CHILD_ENTITIES", "x") calls CHILD_ENTITIES.create("x"), while ("ALBUMS", anything)
        // returns ALBUMS.
        ComponentTypeCreator<?> creator = CREATORS.get(name);
        if (creator == null) {
            throw new IllegalArgumentException("no componenttype with name \"" + name + "\" known!");
        }
        return creator.create(param);
    }

    @Nonnull
    public static ImmutableSet<String> allCreatorNames() {
        // The key set of an ImmutableMap, so callers cannot modify it.
        return CREATORS.keySet();
    }
}
