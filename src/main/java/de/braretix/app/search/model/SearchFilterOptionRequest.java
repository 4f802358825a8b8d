package de.braretix.app.search.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Asks for the options of one filter whose names contain the given text (for filters with many
 * options, like persons or tags).
 */
@ParametersAreNonnullByDefault
public class SearchFilterOptionRequest {

    private final String _filterId;
    private final String _containsString;

    @JsonCreator
    public SearchFilterOptionRequest(@JsonProperty("filterId") String filterId, @JsonProperty("containsString") String containsString) {
        _filterId = filterId;
        _containsString = containsString;
    }

    @Nonnull
    public String getFilterId() {
        return _filterId;
    }

    @Nonnull
    public String getContainsString() {
        return _containsString;
    }

}
