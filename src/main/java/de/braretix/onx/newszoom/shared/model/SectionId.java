package de.braretix.onx.newszoom.shared.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedId;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Default implementation of {@link AbstractUUIDBasedId} to represent the ID of a section
 */
@ParametersAreNonnullByDefault
public class SectionId extends AbstractUUIDBasedId {

    /**
     * UUID.fromString throws IllegalArgumentException if the string is not in UUID form.
     */
    public SectionId(String s) {
        this(UUID.fromString(s));
    }

    /**
     * Jackson builds the id from the JSON property named "id".
     */
    public SectionId(@JsonProperty("id") UUID id) {
        super(id);
    }

    /**
     * Creates a new random SectionId
     *
     * @return a random SectionId
     */
    @Nonnull
    public static SectionId random() {
        // Version 4 random UUID, so no lookup is needed to get a new id.
        return new SectionId(UUID.randomUUID());
    }
}
