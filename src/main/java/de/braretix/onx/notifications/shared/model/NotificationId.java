/*
 * Wraps a long notification identifier as a typed value built on LongId.
 */
package de.braretix.onx.notifications.shared.model;

import de.braretix.onx.common.shared.model.LongId;
import de.braretix.onx.container.shared.model.GlobalId;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public class NotificationId extends LongId {
    private static final long serialVersionUID = 1L;

    /** only for serialization */
    @Deprecated
    public NotificationId() {
    }

    public NotificationId(long id) {
        super(id);
    }

    /**
     * Returns null when GlobalId.parseId yields no id for the string, otherwise a new
     * NotificationId holding the parsed long.
     */
    @CheckForNull
    public static NotificationId parse(@Nullable String from) {
        Long id = GlobalId.parseId(from);
        if (id == null) {
            return null;
        }
        return new NotificationId(id);
    }
}
