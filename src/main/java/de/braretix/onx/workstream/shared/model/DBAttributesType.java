/*
 * Holds one key/value attribute row belonging to a workstream entry, filled through plain setters
 * with no validation.
 */
package de.braretix.onx.workstream.shared.model;

import com.google.common.base.MoreObjects;

/**
 * Persistence model for a key/value attribute of a workstream entry.
 */
public class DBAttributesType {

    /**
     * A boxed Long, so an unset entry id stays null rather than 0.
     */
    private Long _entryId;
    private String _key;
    private String _value;

    public Long getEntryId() {
        return _entryId;
    }

    public String getKey() {
        return _key;
    }

    public String getValue() {
        return _value;
    }

    public void setEntryId(final Long entryId) {
        _entryId = entryId;
    }

    public void setKey(final String key) {
        _key = key;
    }

    public void setValue(final String value) {
        _value = value;
    }

    @Override
    public String toString() {
        // Prints all three fields for log output.
        return MoreObjects.toStringHelper(this).add("entryId", _entryId).add("key", _key).add("value", _value).toString();
    }

}
