/*
 * An immutable record of one ranking feedback event: when it happened, which search tracking id
 * and result id it refers to, and which SearchTrackingAction was taken. It has only getters and
 * toString, with no equals or hashCode. Both this class and SearchLtrSearchTrackingInfo carry a
 * search tracking id string and a SearchTrackingAction.
 */
package de.braretix.onx.searchnew.business.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.searchnew.shared.model.SearchTrackingAction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class SearchLtrFeedbackTrackingInfo {
    private final DateTime _timestamp;
    private final String _searchTrackingId;
    private final String _searchResultId;
    private final SearchTrackingAction _action;

    public SearchLtrFeedbackTrackingInfo(DateTime timestamp, String searchTrackingId, String searchResultId, SearchTrackingAction action) {
        super();
        _timestamp = timestamp;
        _searchTrackingId = searchTrackingId;
        _searchResultId = searchResultId;
        _action = action;
    }

    @Nonnull
    public DateTime getTimestamp() {
        return _timestamp;
    }

    @Nonnull
    public String getSearchTrackingId() {
        return _searchTrackingId;
    }

    @Nonnull
    public String getSearchResultId() {
        return _searchResultId;
    }

    @Nonnull
    public SearchTrackingAction getAction() {
        return _action;
    }

    /**
     * Lists all four fields, giving a single log line per feedback event.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("timestamp", _timestamp)
                .add("searchTrackingId", _searchTrackingId)
                .add("searchResultId", _searchResultId)
                .add("action", _action)
                .toString();
    }
}
