/*
 * Base for handlers of wrapper types around a JDBC-friendly value. Writing extracts the inner
 * value and binds it, or binds SQL null when there is none. Reading and parsing get the inner
 * value from the subclass and build the wrapper reflectively through its public constructor whose
 * single parameter is the encapsulated class.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class provides a generic base for translating types that are not
 * supported by jdbc by wrapping them.
 * 
 * Every read raw value is wrapped in the wrapping class through its
 * constructor taking the wrapped type.
 * 
 * @param <I>
 *            the wrapping type
 * @param <T>
 *            the wrapped type
 */
public abstract class AbstractWrappedTypeHandlerCallback<T, I> extends AbstractTypeHandlerCallback<I> {

	/**
	 * Used as the exact constructor parameter type, so long.class needs a constructor taking a
	 * primitive long.
	 */
	private final Class<T> _encapsulatedClass;

	protected AbstractWrappedTypeHandlerCallback(@Nonnull Class<T> encapsulatedClass, @Nonnull Class<I> clz, int sqlType) {
		super(clz, sqlType);
		this._encapsulatedClass = encapsulatedClass;
	}

	@CheckForNull
	protected abstract T parseWrappedValue(@Nonnull String s);

	@Override
	protected final I parseValue(final String s) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
		final T wrappedValue = parseWrappedValue(s);
		return create(wrappedValue);
	}

	@CheckForNull
	private I create(@Nullable T id) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
		// A null inner value short-circuits to null and skips the constructor lookup.
		if (id == null) {
			return null;
		}
		// Looked up on each call; a missing constructor throws NoSuchMethodException, which
		// valueOf rethrows as IllegalArgumentException and getResult as SQLException.
		final Constructor<I> useConstructor = _clz.getConstructor(_encapsulatedClass);
		return useConstructor.newInstance(id);
	}

	@CheckForNull
	protected abstract T getWrappedValue(@Nonnull ResultGetter getter) throws SQLException;

	@Override
	protected final I getValue(final ResultGetter getter)
			throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException, SQLException {
		final T wrappedValue = getWrappedValue(getter);
		return create(wrappedValue);
	}

	@Override
	protected final void setValue(final ParameterSetter setter, final I parameter) throws SQLException {
		final T id = extractWrappedValue(parameter);
		// Covers wrappers that exist but hold no inner value, binding a typed null with the same
		// SQL type the base uses for a null wrapper.
		if (id == null) {
			setter.setNull(_sqlType);
		} else {
			setWrappedValue(setter, id);
		}
	}

	protected abstract void setWrappedValue(@Nonnull ParameterSetter setter, @Nonnull T wrappedValue) throws SQLException;

	@CheckForNull
	protected abstract T extractWrappedValue(@Nonnull I parameter);

}
