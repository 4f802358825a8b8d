/*
 * Serializable holder for one chat search response: a total hit count and the entries returned.
 * Nothing ties numberOfResults to the list size, so the count can exceed the entries held.
 */
package de.braretix.onx.message.search.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ChatSearchResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private final int _numberOfResults;
    private final ImmutableList<ChatSearchResultEntry> _resultEntries;

    /**
     * Neither argument is checked or copied; the list is stored as given.
     */
    public ChatSearchResult(int numberOfResults,
            ImmutableList<ChatSearchResultEntry> resultEntries) {
        _numberOfResults = numberOfResults;
        _resultEntries = resultEntries;
    }

    public int getNumberOfResults() {
        return _numberOfResults;
    }

    @Nonnull
    public ImmutableList<ChatSearchResultEntry> getResultEntries() {
        return _resultEntries;
    }

    @Override
    public String toString() {
        // Only the entry count is printed, not the entries, and a null list prints as null.
        return MoreObjects.toStringHelper(this)
                .add("numberOfResults", _numberOfResults)
                .add("resultEntries", _resultEntries != null ? _resultEntries.size() : null)
                .toString();
    }
}
