/*
 * Lists who may see a person, each option with a numeric id, and finds an option again by that id.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;

import de.braretix.onx.common.shared.model.EnumWithLongId;

public enum PersonVisibilityOption implements EnumWithLongId {
    ALL(0),
    MEMBERS(1),
    CONTACTS(2),
    USER_GROUPS(3),
    NONE(4),;

    /**
     * Built once at class load; Maps.uniqueIndex throws on duplicate keys, so the ids above must
     * stay distinct.
     */
    private static final ImmutableMap<Long, PersonVisibilityOption> BY_ID_MAP = Maps
            .uniqueIndex(Iterators.forArray(values()), TO_ID);

    private final int _id;

    PersonVisibilityOption(int id) {
        this._id = id;
    }

    @Override
    public long getId() {
        // The int id widens to long here.
        return _id;
    }

    public static PersonVisibilityOption getById(Long id) {
        // An id with no matching option gives null.
        return BY_ID_MAP.get(id);
    }
}
