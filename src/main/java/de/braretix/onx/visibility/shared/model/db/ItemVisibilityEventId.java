/*
 * Wraps a long SQL id in its own id type by extending LongId.
 */
package de.braretix.onx.visibility.shared.model.db;

import de.braretix.onx.common.shared.model.LongId;

public class ItemVisibilityEventId extends LongId {

    private static final long serialVersionUID = 1L;

    /**
     * Creates an new object.
     */
    public ItemVisibilityEventId(final long sqlId) {
        super(sqlId);
    }
}
