package de.braretix.connect.api.common.model;

import de.braretix.onx.searchnew.shared.model.DateSubFilter;
import de.braretix.onx.searchnew.shared.model.SubFilter;

import javax.annotation.CheckForNull;

/**
 * Turns the duration filter of an API request into the search sub-filter on event dates. ALL puts
 * no restriction on the dates and therefore gives null.
 */
public class DurationFilterToSubFilterVisitor implements DurationFilter.DurationFilterVisitor<SubFilter> {

    @CheckForNull
    @Override
    public SubFilter visitALL() {
        return null;
    }

    @CheckForNull
    @Override
    public SubFilter visitPast() {
        return DateSubFilter.PAST;
    }

    @CheckForNull
    @Override
    public SubFilter visitFuture() {
        return DateSubFilter.FUTURE;
    }
}
