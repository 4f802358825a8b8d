/*
 * One attribute change inside a profile block, read from JSON as a key and its list of values.
 */
package de.braretix.mobile.api.people.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.Objects;

public class UpdatedProfileAttribute {

    private final String _key;
    private final ImmutableList<String> _values;

    @JsonCreator
    public UpdatedProfileAttribute(@JsonProperty("key") final String key,
            @JsonProperty("values") final ImmutableList<String> values) {
        // Both fields must be present and non-null in the JSON, or construction throws
        // NullPointerException; an empty values list is accepted.
        _key = Objects.requireNonNull(key);
        _values = Objects.requireNonNull(values);
    }

    public String getKey() {
        return _key;
    }

    public ImmutableList<String> getValues() {
        return _values;
    }

}
