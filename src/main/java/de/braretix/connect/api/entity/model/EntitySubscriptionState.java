package de.braretix.connect.api.entity.model;

/**
 * The subscription of a viewer to an entity: subscribed with mail notifications, subscribed
 * without mails, or not subscribed.
 */
public enum EntitySubscriptionState {
    SUBSCRIBED,
    SUBSCRIBED_WITHOUT_MAIL,
    UNSUBSCRIBED
}
