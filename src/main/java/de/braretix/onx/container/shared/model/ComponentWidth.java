package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.EnumWithLongId;

public enum ComponentWidth implements EnumWithLongId {

    /**
     * Component uses the smallest available width.
     */
    NARROW(1L),
    /**
     * Component uses an intermediate width.
     */
    MEDIUM(2L),
    /**
     * Component uses the widest available width.
     */
    WIDE(3L);

    /**
     * Ids rise with width, from NARROW 1 to WIDE 3; each constant has its own id.
     */
    private final long _id;

    private ComponentWidth(long id) {
        _id = id;
    }

    @Override
    public long getId() {
        return _id;
    }
}
