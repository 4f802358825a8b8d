package de.braretix.app.search.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * One option of a search filter. The number of hits and whether it is selected are filled in once
 * the search has run.
 */
@ParametersAreNonnullByDefault
public class SearchFilterOption {

    private final String _id;
    private final String _name;
    private Long _count;
    private boolean _selected;

    public SearchFilterOption(final String id, final String name) {
        _id = id;
        _name = name;
    }

    @Nonnull
    public String getId() {
        return _id;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @CheckForNull
    public Long getCount() {
        return _count;
    }

    public void setCount(@Nullable final Long count) {
        _count = count;
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setSelected(final boolean selected) {
        _selected = selected;
    }
}
