package com.ellebex.toro.mybatis.toolbox.type;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.Function;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

/**
 * MyBatis type handler for values stored as one string column.
 *
 * @param <T> the Java type
 */
@ParametersAreNonnullByDefault
public class StringBasedTypeHandler<T> extends BaseTypeHandler<T> {

	private final Function<String, ? extends T> _fromString;

	private final Function<? super T, String> _toString;

	/**
	 * @param fromString creates the value from the column content
	 * @param toString   creates the column content from the value
	 */
	public StringBasedTypeHandler(final Function<String, ? extends T> fromString, final Function<? super T, String> toString) {
		_fromString = fromString;
		_toString = toString;
	}

	/**
	 * For value classes with a public constructor taking the string.
	 *
	 * @param clz      the value class
	 * @param toString creates the column content from the value
	 */
	public StringBasedTypeHandler(final Class<T> clz, final Function<? super T, String> toString) {
		this(stringConstructor(clz), toString);
	}

	@Nonnull
	private static <T> Function<String, T> stringConstructor(final Class<T> clz) {
		final Constructor<T> constructor;
		try {
			constructor = clz.getConstructor(String.class);
		} catch (final NoSuchMethodException e) {
			throw new IllegalArgumentException(clz + " has no public constructor taking a String", e);
		}
		return value -> {
			try {
				return constructor.newInstance(value);
			} catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
				throw new IllegalStateException("cannot create " + clz.getName() + " from " + value, e);
			}
		};
	}

	@Override
	public void setNonNullParameter(final PreparedStatement ps, final int i, final T parameter, @CheckForNull final JdbcType jdbcType)
			throws SQLException {
		ps.setString(i, _toString.apply(parameter));
	}

	@CheckForNull
	private T fromNullable(@CheckForNull final String value) {
		return value != null ? _fromString.apply(value) : null;
	}

	@Override
	public T getNullableResult(final ResultSet rs, final String columnName) throws SQLException {
		return fromNullable(rs.getString(columnName));
	}

	@Override
	public T getNullableResult(final ResultSet rs, final int columnIndex) throws SQLException {
		return fromNullable(rs.getString(columnIndex));
	}

	@Override
	public T getNullableResult(final CallableStatement cs, final int columnIndex) throws SQLException {
		return fromNullable(cs.getString(columnIndex));
	}
}
