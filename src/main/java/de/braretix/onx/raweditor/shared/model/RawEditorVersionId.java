/*
 * Typed long identifier of one stored raw editor version, as returned by the version insert.
 */
package de.braretix.onx.raweditor.shared.model;

import de.braretix.onx.common.shared.model.LongId;

public final class RawEditorVersionId extends LongId {

    private static final long serialVersionUID = 1L;

    @Deprecated
    public RawEditorVersionId() {
    }

    /**
     * @param id
     *            the id
     */
    public RawEditorVersionId(final long id) {
        super(id);
    }
}
