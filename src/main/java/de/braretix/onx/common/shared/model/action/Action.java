package de.braretix.onx.common.shared.model.action;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Superinterface for the different types of actions in the framework.
 */
public interface Action extends Serializable
{

    /**
     * Maps an action to its component type. Static actions not bound to a component, and all
     * dynamic actions, map to null.
     */
    Function<Action, ComponentType> TO_COMPONENT_TYPE = new NullPermeableFunction<Action, ComponentType>()
    {

        @Override
        public ComponentType applySafe(Action input)
        {
            return input.getComponentType();
        }
    };

    /**
     * For dynamic actions this is the creator's name only, so actions that differ only in their
     * parameter map to the same name.
     */
    Function<Action, String> TO_NAME = new NullPermeableFunction<Action, String>()
    {

        @Override
        protected String applySafe(Action input)
        {
            return input.getName();
        }
    };

    /**
     * @return The component type for which this action is defined or null, if it is not defined for a component
     */
    @CheckForNull
    default ComponentType getComponentType()
    {
        // Implementations bound to a component override this. StaticAction returns the component
        // given to its constructor.
        return null;
    }

    /**
     * @return true if this action represents a read action
     */
    boolean isReadAction();

    /**
     * @return The name of the action
     */
    @Nonnull
    String getName();
}
