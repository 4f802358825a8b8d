/*
 * Request body for keeping a search, bound by Jackson from "name" and "filter" through the
 * annotated constructor and read back through the getters.
 */
package de.braretix.app.search.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A search the user wants to keep: its name and its search token.
 */
@ParametersAreNonnullByDefault
public class StoredSearchFilterCreateModel {

    private final String _name;
    private final String _filter;

    /**
     * Both values are stored as received, without any validation.
     */
    @JsonCreator
    public StoredSearchFilterCreateModel(@JsonProperty("name") String name, @JsonProperty("filter") String filter) {
        _name = name;
        _filter = filter;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public String getFilter() {
        return _filter;
    }

}
