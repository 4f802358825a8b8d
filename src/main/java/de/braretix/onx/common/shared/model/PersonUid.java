/*
 * Person identifier that wraps a UUID, with string parsing, random creation and a plain UUID
 * string form that Jackson uses both to write and to read it.
 */
package de.braretix.onx.common.shared.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedId;
import de.braretix.onx.container.shared.model.IdParseException;

import java.util.UUID;

public final class PersonUid extends AbstractUUIDBasedId {

	private static final long serialVersionUID = 1L;

	public PersonUid(final UUID id) {
        super(id);
    }

    /**
     * Trims surrounding whitespace before parsing and rethrows UUID format errors as
     * IdParseException; a null argument fails on trim instead.
     */
    @JsonCreator
    public static PersonUid fromString(final String s) {
        try {
            return new PersonUid(UUID.fromString(s.trim()));
        }
        catch (final IllegalArgumentException e) {
            throw new IdParseException(e);
        }
    }

    public static PersonUid random() {
        return new PersonUid(UUID.randomUUID());
    }

    @Override
    @JsonValue
    public String toString() {
        return getId().toString();
    }

}
