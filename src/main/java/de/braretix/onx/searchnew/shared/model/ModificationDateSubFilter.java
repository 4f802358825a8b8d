/*
 * Fixed time windows for filtering by modification date. Each constant dispatches to
 * visitModificationDate.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Functions;

import de.braretix.onx.common.shared.util.Enums2;

public enum ModificationDateSubFilter implements SubFilter
{

	LAST_HOUR, LAST_24HOURS, LAST_WEEK, LAST_MONTH, LAST_YEAR;

	/**
	 * Looks a constant up by the key Enums2.index produces for it. Unknown strings give null
	 * instead of throwing, because forMap is given a null default.
	 */
	public static final Function<String, ModificationDateSubFilter> FROM_NAME = Functions
			.forMap(Enums2.index(ModificationDateSubFilter.values()), null);

	@Override
	public <T> T accept(final SubFilterVisitor<T> visitor)
	{
		return visitor.visitModificationDate(this);
	}

}
