package com.ellebex.superoperty.event;

/**
 * Listener for changes of a single property.
 *
 * @param <T>
 *            the object type of the property's value
 */
public interface SuperopertyChangeListener<T>
{

    /**
     * Called synchronously after the property changed.
     *
     * @param event
     *            the change
     */
    void superopertyChange( SuperopertyChangeEvent<T> event );

}
