/*
 * Immutable holder that Jackson builds from a JSON object with "id" and "selectedOptions" through
 * the annotated constructor; the getters hand back the stored values unchanged.
 */
package de.braretix.app.search.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The options a user has chosen in one search filter, by filter id and option ids.
 */
@ParametersAreNonnullByDefault
public class SelectedSearchFilterOptions {

    private final String _id;
    private final ImmutableList<String> _selectedOptions;

    /**
     * Both properties are bound by name and stored as given, with no validation; the option ids
     * keep the order of the incoming list.
     */
    @JsonCreator
    public SelectedSearchFilterOptions(@JsonProperty("id") String id, @JsonProperty("selectedOptions") ImmutableList<String> selectedOptions) {
        _id = id;
        _selectedOptions = selectedOptions;
    }

    @Nonnull
    public String getId() {
        return _id;
    }

    @Nonnull
    public ImmutableList<String> getSelectedOptions() {
        return _selectedOptions;
    }

}
