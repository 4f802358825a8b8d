/*
 * Holds one filter of the search page: its id, whether several options may be chosen, and a fixed
 * list of options whose counts and selection flags SearchFilterServiceImpl changes in place.
 * getOption finds an option by id with a linear scan and returns the first match, or empty if
 * there is none.
 */
package de.braretix.app.search.model;

import com.google.common.collect.ImmutableList;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A filter the search page offers: its id, whether several options may be chosen at once, and its
 * options.
 */
@ParametersAreNonnullByDefault
public class SearchFilter {

    private final String _id;
    private final boolean _multiSelect;
    private final ImmutableList<SearchFilterOption> _options;

    public SearchFilter(final String id, final boolean multiSelect, final ImmutableList<SearchFilterOption> options) {
        _id = id;
        _multiSelect = multiSelect;
        _options = options;
    }

    @Nonnull
    public String getId() {
        return _id;
    }

    public boolean isMultiSelect() {
        return _multiSelect;
    }

    @Nonnull
    public ImmutableList<SearchFilterOption> getOptions() {
        return _options;
    }

    @Nonnull
    public Optional<SearchFilterOption> getOption(final String optionId) {
        return _options.stream().filter(option -> option.getId().equals(optionId)).findFirst();
    }
}
