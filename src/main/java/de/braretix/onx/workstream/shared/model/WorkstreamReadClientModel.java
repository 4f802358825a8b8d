/*
 * Carries a read flag and two optional dates for the client. Every date goes through Dates.clone
 * both when stored by the constructor and when handed out by the getters.
 */
package de.braretix.onx.workstream.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.util.Dates;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public class WorkstreamReadClientModel implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Set only through the constructor; the no-argument constructor leaves it false and both dates
	 * null.
	 */
	private boolean _read;
	private Date _lastVisibleDate;
	private Date _lastDate;

	/**
	 * Default constructor for serialization.
	 */
	@Deprecated
	public WorkstreamReadClientModel()
	{
	}

	public WorkstreamReadClientModel(final boolean read, @Nullable final Date lastVisibleDate,
										@Nullable final Date lastDate)
	{
		_read = read;
		// Either date may be null, and Dates.clone receives it as is.
		_lastVisibleDate = Dates.clone(lastVisibleDate);
		_lastDate = Dates.clone(lastDate);
	}

	public boolean isRead()
	{
		return _read;
	}

	@CheckForNull
	public Date getLastDate()
	{
		return Dates.clone(_lastDate);
	}

	@CheckForNull
	public Date getLastVisibleDate()
	{
		return Dates.clone(_lastVisibleDate);
	}

	@Override
	public String toString()
	{
		// Reads the fields directly rather than through the getters, so printing does not go
		// through Dates.clone.
		return MoreObjects.toStringHelper(this).add("read", _read).add("lastVisibleDate", _lastVisibleDate)
			.add("lastDate", _lastDate).toString();
	}
}
