package de.braretix.onx.common.shared.model.action;

import com.google.common.base.Function;

import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;

/**
 * Each constant produces DynamicActions named after the constant. The string parameter carries the
 * varying part, such as an entity type name or a tab name.
 */
public enum DynamicActionCreator
{
    /**
     * Allows to discover the parent associated with the entity. The parameter is the type of the entity
     */
    ENTITY_SELECT_PARENT,

    /**
     * Checks if a certain object can be created. The parameter is the type of the entity
     */
    ENTITY_CREATE,
    /**
     * Checks if a certain tab of the entity can be modified. The parameter is the name of the tab
     */
    ENTITY_MODIFY_TAB,
    /**
     * Allows replacement of the parent associated with the entity. The parameter is the type of the entity
     */
    ENTITY_MODIFY_PARENT,
    /**
     * Allows modification of roles of a profile
     */
    PROFILE_MODIFY_ROLES,
    /**
     * Allows creation of the entity with a certain entity type from the startpage. The parameter is the type of the
     * entity
     */
    STARTPAGE_CREATE_ENTITY;

    @Nonnull
    public DynamicAction create(@Nonnull String param)
    {
        // Each call returns a new instance. Instances with the same creator and parameter are
        // equal.
        return new DynamicAction(this, param);
    }

    @Nonnull
    public Function<String, DynamicAction> createFunction()
    {
        // Adapter for Guava transforms, turning a collection of parameter strings into actions of
        // this creator.
        return new NullPermeableFunction<String, DynamicAction>()
        {

            @Override
            protected DynamicAction applySafe(String input)
            {
                return DynamicActionCreator.this.create(input);
            }
        };
    }

    @Nonnull
    public String getName()
    {
        // The enum constant name. Renaming a constant renames every action it creates.
        return name();
    }
}
