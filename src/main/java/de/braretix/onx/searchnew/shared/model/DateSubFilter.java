package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Functions;

import de.braretix.onx.common.shared.util.Enums2;

/**
 * Date filter for entities with a duration: FUTURE keeps entries that have not ended yet, PAST
 * keeps entries that have already started.
 */
public enum DateSubFilter implements SubFilter
{

	FUTURE(true), PAST(false);

	/**
	 * Unknown names map to null instead of throwing, because forMap is given a null default.
	 */
	public static final Function<String, DateSubFilter> FROM_NAME = Functions
			.forMap(Enums2.index(DateSubFilter.values()), null);

	private final boolean _displayFutureEvents;

	DateSubFilter(final boolean displayFutureEvents)
	{
		_displayFutureEvents = displayFutureEvents;
	}

	public boolean isDisplayFutureEvents()
	{
		return _displayFutureEvents;
	}

	@Override
	public <T> T accept(final SubFilterVisitor<T> visitor)
	{
		return visitor.visitDateSubFilter(this);
	}

}
