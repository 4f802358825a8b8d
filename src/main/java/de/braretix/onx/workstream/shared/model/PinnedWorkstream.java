/*
 * Model for a pinned workstream: a page of messages and a has-more flag kept by
 * AbstractWorkstream, plus an optional hide date. The date passes through Dates.clone both when
 * the constructor stores it and when getHideDate returns it.
 */
package de.braretix.onx.workstream.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PinnedWorkstream extends AbstractWorkstream {

	private static final long serialVersionUID = 1L;

	private Date _hideDate;

	/**
	 * Leaves _hideDate null, so toString prints null and getHideDate works from a null field.
	 */
	@Deprecated
	public PinnedWorkstream() {
	}

	public PinnedWorkstream(final ImmutableList<WorkstreamMessage> messages, final boolean hasMore,
	        @Nullable final Date hideDate) {
		super(messages, hasMore);
		_hideDate = Dates.clone(hideDate);
	}

	@CheckForNull
	public Date getHideDate() {
		return Dates.clone(_hideDate);
	}

	@Override
	public String toString() {
		// Prints the stored field directly, without going through Dates.clone.
		return getToStringHelper().add("hideDate", _hideDate).toString();
	}
}
