package com.ellebex.superoperty.configurator;

import com.ellebex.superoperty.SuperopertyContainer;

/**
 * Loads the properties of a {@link SuperopertyContainer} from a store and keeps the store up to date with the
 * container's changes, while attached.
 */
public interface SuperopertyConfigurator
{

    /**
     * Attach to a container.
     *
     * @param container
     *            the container to configure
     * @throws IllegalStateException
     *             if already attached
     */
    void setConfigurationTarget( SuperopertyContainer container );

    /**
     * Detach from the container.
     *
     * @throws IllegalStateException
     *             if not attached
     */
    void detach();

}
