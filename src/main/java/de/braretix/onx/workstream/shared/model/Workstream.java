/*
 * Model for a regular workstream: a page of messages and a has-more flag kept by
 * AbstractWorkstream, together with the list of filters offered for it, which toString reports as
 * a count.
 */
package de.braretix.onx.workstream.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class Workstream extends AbstractWorkstream {

	private static final long serialVersionUID = 1L;

	private WorkstreamFilterListModel _filters;

	/**
	 * Leaves _filters null; toString handles that case.
	 */
	@Deprecated
	public Workstream() {
	}

	public Workstream(final ImmutableList<WorkstreamMessage> messages, final boolean hasMore,
	        final WorkstreamFilterListModel filters) {
		super(messages, hasMore);
		_filters = filters;
	}

	@Nonnull
	public WorkstreamFilterListModel getFilters() {
		return _filters;
	}

	@Override
	public String toString() {
		// Prints the number of filters instead of the filters themselves, and null when no filter
		// list was set.
		return getToStringHelper().add("filters", _filters == null ? null : _filters.getFilters().size()).toString();
	}
}
