package de.braretix.onx.common.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.util.Dates;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Represents a time period.
 *
 */
public class TimePeriod {

	/**
	 * These are the bounds isWholeDay checks: a period counts as a whole day when it starts at
	 * 00:00 and ends at 23:59.
	 */
	public static final int		WHOLE_DAY_START_MIN		= 0;


	public static final int		WHOLE_DAY_START_HOUR	= 0;


	public static final int		WHOLE_DAY_END_MIN		= 59;


	public static final int		WHOLE_DAY_END_HOUR	= 23;


	private final Date		_startTimestamp;
	private final Date		_endTimestamp;



	/**
	 * Default constructor where both timestamps are now.
	 */
	public TimePeriod() {
		this._startTimestamp = new Date();
		// The end begins at the same instant as the start, so a default period has zero length.
		this._endTimestamp = Dates.clone(this._startTimestamp);
	}

	public TimePeriod(@Nullable final Date startTimestamp, @Nullable final Date endTimestamp) {
		this._startTimestamp = Dates.clone(startTimestamp);
		this._endTimestamp = Dates.clone(endTimestamp);
	}

	@CheckForNull
	public Date getStartTimestamp() {
		return Dates.clone(this._startTimestamp);
	}


	@CheckForNull
	public Date getEndTimestamp() {
		return Dates.clone(this._endTimestamp);
	}

	/**
	 * determines whether period is for a whole day: the start is at 0:00h and the end is at 23:59h.
	 *
	 * @return true if period is for a whole day, false otherwise
	 */


	public boolean isWholeDay() {
		// A null timestamp on either side gives false. Hours and minutes come from deprecated Date
		// getters in the default time zone, and seconds are ignored. For example, 00:00:30 to
		// 23:59:59 counts, even when start and end fall on different days.
		return this._startTimestamp != null && this._endTimestamp != null
				&& this._startTimestamp.getHours() == WHOLE_DAY_START_HOUR
				&& this._startTimestamp.getMinutes() == WHOLE_DAY_START_MIN
				&& this._endTimestamp.getHours() == WHOLE_DAY_END_HOUR
				&& this._endTimestamp.getMinutes() == WHOLE_DAY_END_MIN;
	}

	/** {@inheritDoc} */


	@Override
	public String toString() {
		// The fields are printed directly; no copy is made for output.
		return MoreObjects
				.toStringHelper(this)
				.add("startTimestamp", this._startTimestamp)
				.add("endTimestamp", this._endTimestamp)
				.toString();
	}
}
