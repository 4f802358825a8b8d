/*
 * Enumerates identifier kinds, each holding a fixed name string, with one comma delimiter shared
 * by every constant through getDelimiter.
 */
package de.braretix.onx.common.server.model;

public enum IdType {
    NOTIFICATION_ID("NOTIFICATION"),
    PERSON_ID("PERSON");

    private static final String _DELIMITER = ",";

    private final String _name;

    private IdType(final String name) {
        _name = name;
    }

    public String getDelimiter() {
        return _DELIMITER;
    }

    public String getName() {
        return _name;
    }

}
