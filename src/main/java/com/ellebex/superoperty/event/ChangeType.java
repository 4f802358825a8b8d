package com.ellebex.superoperty.event;

/**
 * Kind of a {@link SuperopertyChangeEvent}.
 */
public enum ChangeType
{
    /**
     * A domain property got a local value.
     */
    ADDED,

    /**
     * The local value of a domain property was removed; the value is inherited again.
     */
    REMOVED,

    /**
     * The value of a property changed.
     */
    MODIFIED
}
