/*
 * Carries one registration attribute's name, required flag and optional maximum length. The
 * three-argument constructor sets all three, the getters only read them, and Serializable lets
 * instances be transferred unchanged.
 */
package de.braretix.onx.person.presentation.shared.model;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class StaticRegistrationAttribute implements Serializable
{
	private static final long	serialVersionUID	= 1;
	
	private boolean				_required;
	
	private String				_name;
	
	private Integer				_maxLength;
	
	/**
	 * Leaves name and maxLength null and required false, since no field has an initializer.
	 */
	@Deprecated
	public StaticRegistrationAttribute()
	{
	}
	
	public StaticRegistrationAttribute(@Nonnull final String name,
			final boolean required, @Nullable final Integer maxLength)
	{
		_name = name;
		_required = required;
		_maxLength = maxLength;
		
	}
	
	@Nonnull
	public String getName()
	{
		return _name;
	}
	
	public boolean isRequired()
	{
		return _required;
	}
	
	/**
	 * Null whenever the constructor received null for maxLength.
	 */
	@CheckForNull
	public Integer getMaxLength()
	{
		return _maxLength;
	}
	
	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this)
				.add("name", _name)
				.add("required", _required)
				.add("maxLength", _maxLength)
				.toString();
	}
	
}
