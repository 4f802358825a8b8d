/*
 * Typed long identifier for a stored version record, so it cannot be mixed up with other long ids.
 */
package de.braretix.onx.server.model;

import de.braretix.onx.common.shared.model.LongId;

public class JucoVersionId extends LongId {
    private static final long serialVersionUID = 1L;

    @Deprecated
    public JucoVersionId() {
    }

    public JucoVersionId(final long id) {
        super(id);
    }
}
