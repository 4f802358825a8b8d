package com.ellebex.superoperty.event;

import com.ellebex.superoperty.MetaProperty;
import com.ellebex.superoperty.SuperopertyContainer;

/**
 * Listener for a whole {@link SuperopertyContainer}: told about every property change and every newly defined property.
 */
public interface SuperopertyContainerListener
{

    /**
     * Called when a property was defined (its meta property is fixed from now on).
     *
     * @param source
     *            the container
     * @param meta
     *            the defined meta property
     */
    void metaPropertyDefined( SuperopertyContainer source, MetaProperty meta );

    /**
     * Called for every change of any base or domain property of the container.
     *
     * @param source
     *            the container
     * @param event
     *            the change
     */
    void anyPropertyChange( SuperopertyContainer source, SuperopertyChangeEvent event );

}
