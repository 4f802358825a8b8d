package de.braretix.onx.like.shared.model;

/**
 * Indicates if the subscription or like is performed by the person
 * himself, by a recommendation or via following the change of the
 * parent if it has been liked lately.
 */
public enum SubscriptionType
{
    /**
     * Default mode, subscribe to an object such that notifications of changes are sent to the user.
     */
    DEFAULT,

    /**
     * Recommended action, e.g.-subscribe to an object, without permanent notifications of changes.
     */
    RECOMMENDED,

    /**
     * Subscribe to an object passively, such that it can be found in the list of subscribed
     * objects, but notifications of changes are not being sent to the user.
     */
    PASSIVE
}
