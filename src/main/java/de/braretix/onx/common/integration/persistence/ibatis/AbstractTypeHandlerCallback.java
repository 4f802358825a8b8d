package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * 
 * Base class for all callbacks executed in data access operations.
 * 
 * This is the base class for all callbacks executed in data access operations
 * involving own types. Data access requires Callbacks which are able to convert
 * the own data types in valid types for database operations and backwards.
 * 
 * 
 */
public abstract class AbstractTypeHandlerCallback<T> implements TypeHandlerCallback {

	protected final int _sqlType;
	protected final Class<T> _clz;

	/**
	 * 
	 * @throws IllegalArgumentException when parameter is non null and not
	 *         assignable to the expected Type T
	 */
	@Override
	public final void setParameter(final ParameterSetter setter, final Object parameter)
			throws SQLException {
		// Null always becomes SQL NULL of _sqlType, so setValue never receives null.
		if (parameter == null) {
			setter.setNull(_sqlType);
		} else {
			// Subclasses of _clz are accepted; any other type throws before a value is bound.
			if (!_clz.isAssignableFrom(parameter.getClass())) {
				throw new IllegalArgumentException("Wrong Type supplied: "
						+ parameter.getClass() + " expected " + _clz);
			}
			@SuppressWarnings("unchecked")
			T value = (T) parameter;
			setValue(setter, value);
		}
	}

	protected abstract void setValue(@Nonnull ParameterSetter setter, @Nonnull T parameter)
			throws SQLException;

	/**
	 * 
	 * @throws IllegalArgumentException when parsing source fails
	 */
	@Override
	public final T valueOf(final String s) {
		// Null in, null out; parseValue only ever sees non-null text.
		if (s == null) {
			return null;
		}
		try {
			return parseValue(s);
		} catch (SecurityException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@CheckForNull
	protected abstract T parseValue(@Nonnull String s) throws NoSuchMethodException,
			InstantiationException, IllegalAccessException, InvocationTargetException;

	/**
	 * 
	 * @throws SQLException when DB access fails
	 */
	@Override
	public final T getResult(final ResultGetter getter) throws SQLException {
		try {
			final T result = getValue(getter);
			// wasNull is checked after getValue, so a value built from a NULL column (e.g. 0 from
			// getLong) is dropped and null returned.
			return getter.wasNull() ? null : result;
		} catch (SecurityException | NoSuchMethodException | IllegalArgumentException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
			throw new SQLException(e);
		}
	}

	@CheckForNull
	protected abstract T getValue(@Nonnull ResultGetter getter)
			throws NoSuchMethodException, InstantiationException, IllegalAccessException,
			InvocationTargetException, SQLException;

	/**
	 * 
	 * @param clz
	 *            the class that instances of T are
	 * @param sqlType
	 *            the values sql type
	 */
	protected AbstractTypeHandlerCallback(@Nonnull Class<T> clz, int sqlType) {
		_clz = clz;
		_sqlType = sqlType;
	}

}
