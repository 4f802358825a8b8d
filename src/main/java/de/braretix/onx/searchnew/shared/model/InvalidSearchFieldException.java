/*
 * Service exception that can name the rejected search field. The name is optional and can also be
 * set or replaced after construction.
 */
package de.braretix.onx.searchnew.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public class InvalidSearchFieldException extends ServiceException
{

	/** Generierte Serialisierungs-Version. */
	private static final long serialVersionUID = 1L;

	private String _fieldname;

	/**
	 * Leaves the field name null, so getFieldname returns null until setFieldname is called.
	 */
	public InvalidSearchFieldException()
	{
	}

	public InvalidSearchFieldException(@Nullable final String fieldname)
	{
		_fieldname = fieldname;
	}

	@CheckForNull
	public String getFieldname()
	{
		return _fieldname;
	}

	public void setFieldname(@Nullable final String fieldname)
	{
		_fieldname = fieldname;
	}

}
