/*
 * Represents an action identified by a kind from DynamicActionCreator plus a free-form string
 * parameter, such as a tab name or an entity type name. Instances come from
 * DynamicActionCreator.create, which calls the package-private constructor. Two instances are
 * equal when both kind and parameter match, so creating ENTITY_CREATE with "event" twice yields
 * one element in a set.
 */
package de.braretix.onx.common.shared.model.action;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Arrays;

import javax.annotation.Nonnull;

public class DynamicAction implements Action
{

    /**
     * Maps an action to its parameter string, for use in Guava transforms.
     */
    public static final Function<DynamicAction, String> GET_PARAMETER = new NullPermeableFunction<DynamicAction, String>()
    {

        @Override
        protected String applySafe(DynamicAction input)
        {
            return input.getParameter();
        }
    };

    private static final long serialVersionUID = 1L;

    /**
     * The kind of action; getName reports this constant's name.
     */
    private DynamicActionCreator _name;

    private String _parameter;

    @Deprecated
    public DynamicAction()
    {

    }

    DynamicAction(@Nonnull DynamicActionCreator name, @Nonnull String param)
    {
        _name = name;
        _parameter = param;
    }

    /**
     * Both equals and hashCode go through this array, which keeps them consistent: Arrays.equals
     * compares the kind first and then the parameter.
     */
    @Nonnull
    private Object[] getHashObjects()
    {
        return new Object[]
            { _name, _parameter };
    }

    @Override
    public boolean equals(Object obj)
    {
        return this == obj || obj != null && obj instanceof DynamicAction
                && Arrays.equals(getHashObjects(), ((DynamicAction) obj).getHashObjects());
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(getHashObjects());
    }

    /**
     * A dynamic action is never tied to a component and never counts as a read action.
     */
    @Override
    public ComponentType getComponentType()
    {
        return null;
    }

    @Override
    public boolean isReadAction()
    {
        return false;
    }

    /**
     * All actions of one kind share this name and differ only by their parameter.
     */
    @Override
    public String getName()
    {
        return _name.getName();
    }

    @Nonnull
    public String getParameter()
    {
        return _parameter;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this).add("name", _name).add("parameter", _parameter).toString();
    }
}
