/*
 * Lists the privacy settings kept for an entity, each tied to the Right it governs, e.g.
 * VISIBILITY to StaticRight.ENTITY_READ; getRight returns that pairing.
 */
package de.braretix.onx.container.shared.model.db;

import de.braretix.onx.container.shared.model.right.Right;
import de.braretix.onx.container.shared.model.right.StaticRight;

import javax.annotation.Nonnull;

/**
 * maps the privacytypes to the database
 */
public enum DBPrivacyType {

    VISIBILITY(StaticRight.ENTITY_READ),
    JOINING(StaticRight.JOIN),
    JOIN_REQUEST(StaticRight.JOIN_REQUEST),
    INVITING(StaticRight.INVITE),
    NEWSLETTER(StaticRight.ENTITY_SEND_NEWSLETTER),
    MODIFY_TITLE(StaticRight.ENTITY_MODIFY_TITLE),
    ENTITY_EDIT(StaticRight.ENTITY_EDIT);

    /**
     * Fixed per constant at construction and never reassigned.
     */
    private final Right _right;

    private DBPrivacyType(@Nonnull Right right) {
        _right = right;
    }

    @Nonnull
    public Right getRight() {
        return _right;
    }

}
