/*
 * Serializable mutable bean that pairs a component type with the position where a profile allows
 * it. GET_COMPONENT_TYPE lets Guava transforms map collections of these entries to their component
 * types.
 */
package de.braretix.onx.person.business.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ComponentPosition;

import java.io.Serializable;

public class ProfileAllowedComponent
    implements Serializable
{

    /**
     * Maps a null element to null instead of throwing, so transforming a list that holds nulls
     * yields nulls in the same places.
     */
    public static final Function<ProfileAllowedComponent, ComponentType> GET_COMPONENT_TYPE =
        new Function<ProfileAllowedComponent, ComponentType>()
        {

            @Override
            public ComponentType apply(final ProfileAllowedComponent input)
            {
                return (input != null) ? input.getComponentType() : null;
            }
        };

    private static final long serialVersionUID = 1L;

    private ComponentType _componentType;

    private ComponentPosition _position;

    /**
     * Empty constructor.
     */
    @Deprecated
    public ProfileAllowedComponent()
    {
    }

    /**
     * Sets both fields at once, unlike the deprecated empty constructor, which leaves both null
     * until the setters run; neither argument is checked for null.
     */
    public ProfileAllowedComponent(final ComponentType componentType,
        final ComponentPosition position)
    {
        _componentType = componentType;
        _position = position;
    }

    public ComponentType getComponentType()
    {
        return _componentType;
    }

    public void setComponentType(final ComponentType componentType)
    {
        _componentType = componentType;
    }

    public ComponentPosition getPosition()
    {
        return _position;
    }

    public void setPosition(final ComponentPosition position)
    {
        _position = position;
    }

    @Override
    public String toString()
    {
        // Prints both fields, for example componentType and position of one allowed entry, for
        // logging and debugging.
        return MoreObjects.toStringHelper(this)
            .add("componentType", _componentType)
            .add("position", _position)
            .toString();
    }
}
