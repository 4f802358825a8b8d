package com.ellebex.toro.server.resource;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.presentation.shared.config.StartConfigurationField;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Values the HTML scaffold hands to the client start code. The page template writes them out by
 * field name.
 */
public class StartConfiguration
{
	private final Map<StartConfigurationField<?>, Object> _values = new LinkedHashMap<>();

	/**
	 * Sets (or with {@code null} removes) the value of a field.
	 */
	public <T> void set(@Nonnull final StartConfigurationField<T> field, @CheckForNull final T value)
	{
		if (value == null)
		{
			_values.remove(field);
		}
		else
		{
			_values.put(field, value);
		}
	}

	@CheckForNull
	@SuppressWarnings("unchecked")
	public <T> T get(@Nonnull final StartConfigurationField<T> field)
	{
		return (T) _values.get(field);
	}

	/**
	 * @return all set values by field name, in the order they were first set
	 */
	@Nonnull
	public ImmutableMap<String, Object> getValues()
	{
		final ImmutableMap.Builder<String, Object> result = ImmutableMap.builder();
		_values.forEach((field, value) -> result.put(String.valueOf(field), value));
		return result.build();
	}
}
