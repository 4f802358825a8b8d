/*
 * Holds one placement of an app on a person's home screen: which app, on which page, at which
 * position within that page, when it was created and, optionally, under which tenant. Equality and
 * hashing compare values across all six fields through one shared array, so two entries that
 * differ only in tenant are distinct.
 */
package de.braretix.onx.person.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.app.model.AppId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class DBHomeScreenEntry
{
	private PersonId _personId;
	private AppId _appId;
	private int _pageNumber;
	private int _appOrder;
	private DateTime _createDate;
	private TenantId _tenantId;

	@Deprecated
	protected DBHomeScreenEntry()
	{
	}

	/**
	 * Leaves the tenant null; the six-argument form sets it.
	 */
	public DBHomeScreenEntry(PersonId personId, AppId appId, int pageNumber, int appOrder, DateTime createDate)
	{
		_personId = personId;
		_appId = appId;
		_pageNumber = pageNumber;
		_appOrder = appOrder;
		_createDate = createDate;
	}

	public DBHomeScreenEntry(PersonId personId, AppId appId, int pageNumber, int appOrder, DateTime createDate,
			@Nullable TenantId tenantId)
	{
		this(personId, appId, pageNumber, appOrder, createDate);
		_tenantId = tenantId;
	}

	/**
	 * The tenant whose home screen holds the entry; null for entries stored without one.
	 */
	@Nullable
	public TenantId getTenantId()
	{
		return _tenantId;
	}

	public void setTenantId(@Nullable TenantId tenantId)
	{
		_tenantId = tenantId;
	}

	@Nonnull
	public PersonId getPersonId()
	{
		return _personId;
	}

	public void setPersonId(PersonId personId)
	{
		_personId = personId;
	}

	@Nonnull
	public AppId getAppId()
	{
		return _appId;
	}

	public void setAppId(AppId appId)
	{
		_appId = appId;
	}

	public int getPageNumber()
	{
		return _pageNumber;
	}

	public void setPageNumber(int pageNumber)
	{
		_pageNumber = pageNumber;
	}

	public int getAppOrder()
	{
		return _appOrder;
	}

	public void setAppOrder(int appOrder)
	{
		_appOrder = appOrder;
	}

	@Nonnull
	public DateTime getCreateDate()
	{
		return _createDate;
	}

	public void setCreateDate(DateTime createDate)
	{
		_createDate = createDate;
	}



	@Override
	public int hashCode()
	{
		return Arrays.hashCode(hashObjects());
	}

	/**
	 * Shared by hashCode and equals, so both cover the same fields in the same order, and a field
	 * added here joins both. The ints are boxed, so page 2 with order 3 compares by value. Because
	 * every setter changes this array, mutating an entry already used as a hash set element or map
	 * key changes its hash.
	 */
	@Nonnull
	private Object[] hashObjects()
	{
		return new Object[] {_personId, _appId, _pageNumber, _appOrder, _createDate, _tenantId};
	}

	@Override
	public boolean equals(@Nullable Object obj)
	{
		return this == obj || obj instanceof DBHomeScreenEntry && Arrays.equals(
				hashObjects(),
				((DBHomeScreenEntry) obj).hashObjects()
		);
	}

	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this)
				.add("personId", _personId)
				.add("appId", _appId)
				.add("pageNumber", _pageNumber)
				.add("appOrder", _appOrder)
				.add("createDate", _createDate)
				.add("tenantId", _tenantId)
				.toString();
	}
}
