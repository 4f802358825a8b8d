/*
 * The six kinds of entity change that a visibility event can list.
 */
package de.braretix.onx.visibility.shared.server.model;

public enum VisibilityEventType {

    ENTITY_PARENTS,

    ENTITY_VISIBILITY,

    ENTITY_MEMBERS,

    ENTITY_ADMINS,

    ENTITY_MEMBER_ROLES,

    ENTITY_DELETED;
}
