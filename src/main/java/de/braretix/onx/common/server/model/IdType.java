package de.braretix.onx.common.server.model;

import javax.annotation.Nonnull;

/**
 * Named types of IDs used for various purposes
 */
public enum IdType {
    /**
     * An ID of a notification
     */
    NOTIFICATION_ID("NOTIFICATION"),
    /**
     * An internal ID of a person in the server
     */
    PERSON_ID("PERSON"),
    /**
     * An internal ID of a theme in the server
     */
    THEME_ID("THEME");

    /**
     * Delimiter separating the attributes in an ID
     */
    private static final String DELIMITER = ",";

    /**
     * The external identifier. It differs from the constant's name (PERSON_ID has the name
     * "PERSON"), so renaming a constant leaves ids unchanged, but editing this string changes
     * them.
     */
    private final String _name;

    IdType(@Nonnull final String name) {
        _name = name;
    }

    /**
     * Delimiter used to separate the attributes in an ID
     * 
     * @return IDs attributes delimiter
     */
    @Nonnull
    public String getDelimiter() {
        // Every type shares the same delimiter.
        return DELIMITER;
    }

    /**
     * Unique identifier of the type of ID used
     * 
     * @return Unique identifier
     */
    @Nonnull
    public String getName() {
        return _name;
    }
}
