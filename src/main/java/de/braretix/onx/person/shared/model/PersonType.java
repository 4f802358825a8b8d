/*
 * Lists the person types, currently only PERSON, and resolves a type from its textual name through
 * a map built once at class load.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.util.Enums2;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public enum PersonType implements Type {
    PERSON,;

    private static final ImmutableMap<String, PersonType> VALUE_OF_MAP = Enums2.index(values());

    @CheckForNull
    public static PersonType getPersonTypeByName(@Nullable String name) {
        if (name == null) {
            return null;
        }
        // The name is trimmed before the lookup, so surrounding whitespace does not matter; any
        // name missing from the map gives null.
        return VALUE_OF_MAP.get(name.trim());
    }
}
