package de.braretix.connect.api.entity.model;

/**
 * What an editor may do with the membership of a person in an entity, as offered by the API.
 */
public enum EntityAction {
    ACCEPT_INVITE,
    JOIN,
    JOIN_REQUEST,
    REMOVE_JOIN_REQUEST,
    LEAVE,
    MODIFY,
    SUBSCRIBE,
    UNSUBSCRIBE,
    EVENT_ATTEND,
    EVENT_DONT_ATTEND,
    EVENT_MAYBE_ATTEND
}
