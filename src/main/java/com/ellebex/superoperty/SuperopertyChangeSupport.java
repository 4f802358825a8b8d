package com.ellebex.superoperty;

import com.ellebex.superoperty.event.ChangeType;
import com.ellebex.superoperty.event.SuperopertyChangeEvent;
import com.ellebex.superoperty.event.SuperopertyChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Generic Property Change Support.
 * <p>
 * Events of type ADDED and REMOVED are not fired automatically.
 * They must be fired separately, designed for domain properties that serve as delta descriptions between two domains in
 * a domain hierarchy.
 * <p>
 * Events of type MODIFIED are fired only when there was a change, i.e. when old and new string values are really
 * different.
 *
 */
class SuperopertyChangeSupport
{

    private final List<SuperopertyChangeListener> _listenerList = new CopyOnWriteArrayList<>();

    void addSuperopertyChangeListener( final SuperopertyChangeListener listener )
    {
        _listenerList.add( listener );
    }

    void removeSuperopertyChangeListener( final SuperopertyChangeListener listener )
    {
        _listenerList.remove( listener );
    }

    /**
     * Convenience method to fire an event of type ADDED.
     * 
     * @param property
     *            the changed property
     * @param domain
     *            the domain of the property
     * @param newString
     *            String representation of new value
     * @param newValue
     *            object representation of new value
     */
    void fireValueAdded( final Property property, final String domain, final String newString, final Object newValue )
    {
        final SuperopertyChangeEvent event =
                new SuperopertyChangeEvent( property, ChangeType.ADDED, domain, null, null, newString, newValue );
        fire( event );
    }

    /**
     * Convenience method to fire an event of type REMOVED.
     * 
     * @param property
     *            the changed property
     * @param domain
     *            the domain of the property
     * @param oldString
     *            String representation of last value
     * @param oldValue
     *            object representation of last value
     */
    void fireValueRemoved( final Property property, final String domain, final String oldString, final Object oldValue )
    {
        final SuperopertyChangeEvent event =
                new SuperopertyChangeEvent( property, ChangeType.REMOVED, domain, oldString, oldValue, null, null );
        fire( event );
    }

    /**
     * Convenience method to fire an event of type MODIFIED, if anything really changed.
     * 
     * @param property
     *            the changed property
     * @param domain
     *            the domain of the property
     * @param oldString
     *            String representation of last value
     * @param oldValue
     *            object representation of last value
     * @param newString
     *            String representation of new value
     * @param newValue
     *            object representation of new value
     * @return {@code true} if an event was fired, {@code false} if the string value did not change
     */
    boolean fireIfValueChanged( final Property property, final String domain, final String oldString,
                                final Object oldValue, final String newString, final Object newValue )
    {
        // check, if change is new (same instance (also null) or content in case of string)
        if ( oldString == newString )
        {
            return false;
        }
        if ( oldString != null && oldString.equals( newString ) )
        {
            return false;
        }

        final SuperopertyChangeEvent event =
                new SuperopertyChangeEvent( property, ChangeType.MODIFIED, domain, oldString, oldValue, newString,
                        newValue );
        fire( event );
        return true;
    }

    private void fire( final SuperopertyChangeEvent event )
    {
        for ( final SuperopertyChangeListener listener : _listenerList )
        {
            listener.superopertyChange( event );
        }
    }
}
