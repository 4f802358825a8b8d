/*
 * Maps id objects that wrap a UUID to and from one database column for MyBatis. Writing unwraps
 * the id with the given function and binds the UUID either as text or as an object, depending on
 * the declared JDBC type. Reading fetches the column as a plain object, turns a UUID, a 16-byte
 * array or a parsable string into a UUID, and wraps it through the id class's UUID constructor.
 * That constructor is looked up once, when the handler is built, so a class without one fails at
 * setup rather than on the first read.
 */
package com.ellebex.toro.mybatis.toolbox.type;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;
import java.util.function.Function;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

/**
 * MyBatis type handler for ids that wrap a {@link UUID}. The id is bound as UUID (the native
 * PostgreSQL type), or as its string form where the statement asks for a character type. Columns
 * are read as UUID, string or 16 bytes.
 *
 * @param <ID> the id type, which must have a public constructor taking the UUID
 */
@ParametersAreNonnullByDefault
public class UUIDBasedTypeHandler<ID> extends BaseTypeHandler<ID> {

	private final Class<ID> _clz;

	/**
	 * Looked up once and reused for every read in create.
	 */
	private final Constructor<ID> _constructor;

	private final Function<? super ID, UUID> _toUuid;

	public UUIDBasedTypeHandler(final Class<ID> clz, final Function<? super ID, UUID> toUuid) {
		_clz = clz;
		_toUuid = toUuid;
		try {
			_constructor = clz.getConstructor(UUID.class);
		} catch (final NoSuchMethodException e) {
			throw new IllegalArgumentException(clz + " has no public constructor taking a UUID", e);
		}
	}

	@Override
	public void setNonNullParameter(final PreparedStatement ps, final int i, final ID parameter, @CheckForNull final JdbcType jdbcType)
			throws SQLException {
		final UUID uuid = _toUuid.apply(parameter);
		// A null jdbcType, when the mapping names none, falls to setObject.
		if (jdbcType == JdbcType.VARCHAR || jdbcType == JdbcType.CHAR || jdbcType == JdbcType.NVARCHAR) {
			ps.setString(i, uuid.toString());
		} else {
			ps.setObject(i, uuid);
		}
	}

	@CheckForNull
	private ID fromColumn(@CheckForNull final Object value) throws SQLException {
		if (value == null) {
			return null;
		}
		final UUID uuid;
		// A UUID the driver returns is taken first; byte arrays of any length other than 16 fall
		// through to the string branch, where they fail to parse and end in a SQLException.
		if (value instanceof UUID) {
			uuid = (UUID) value;
		} else if (value instanceof byte[] && ((byte[]) value).length == 16) {
			final ByteBuffer bytes = ByteBuffer.wrap((byte[]) value);
			// ByteBuffer reads big-endian, so bytes 00 01 … 0F give most significant bits
			// 0x0001020304050607 and least significant bits 0x08090A0B0C0D0E0F.
			uuid = new UUID(bytes.getLong(), bytes.getLong());
		} else {
			try {
				// Trimming lets padded CHAR values parse.
				uuid = UUID.fromString(value.toString().trim());
			} catch (final IllegalArgumentException e) {
				throw new SQLException("not a UUID for " + _clz.getName() + ": " + value, e);
			}
		}
		return create(uuid);
	}

	@Nonnull
	private ID create(final UUID uuid) {
		try {
			return _constructor.newInstance(uuid);
		} catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
			// Failures of the id constructor, including its own exceptions wrapped in
			// InvocationTargetException, surface unchecked with the UUID in the message.
			throw new IllegalStateException("cannot create " + _clz.getName() + " from " + uuid, e);
		}
	}

	@Override
	public ID getNullableResult(final ResultSet rs, final String columnName) throws SQLException {
		return fromColumn(rs.getObject(columnName));
	}

	@Override
	public ID getNullableResult(final ResultSet rs, final int columnIndex) throws SQLException {
		return fromColumn(rs.getObject(columnIndex));
	}

	@Override
	public ID getNullableResult(final CallableStatement cs, final int columnIndex) throws SQLException {
		return fromColumn(cs.getObject(columnIndex));
	}
}
