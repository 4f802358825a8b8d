/*
 * Handler for UUID-backed ids that stores the UUID natively on Postgres and as raw bytes on
 * Oracle. Subclasses supply createId and getUUID to convert between their id type and UUID, and
 * the driver-specific base picks per instance which write and read pair runs.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.sql.Types;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Implementation for {@link UUID}.
 * 
 * @param <T>
 *            type of the id class
 */
@ParametersAreNonnullByDefault
public abstract class AbstractUUIDTypeHandlerCallback<T> extends AbstractDriverSpecificTypeHandler<T> {

	/**
	 * Two longs of eight bytes each, most significant half first.
	 */
	private static final int UUID_BYTES = 16;

	/**
	 * 
	 * @param clz class of this
	 */
	protected AbstractUUIDTypeHandlerCallback(Class<T> clz) {
		// This type is what setNull binds: Postgres takes OTHER (a BINARY null is bytea, which a uuid
		// column refuses), Oracle VARBINARY.
		super(clz, Types.OTHER, Types.VARBINARY);
	}

	@Override
	protected void setValueOracle(final ParameterSetter setter, final T id) throws SQLException {
		setter.setBytes(toByteArray(getUUID(id)));
	}

	@Override
	protected void setValuePostgres(ParameterSetter setter, T parameter) throws SQLException {
		setter.setObject(getUUID(parameter));
	}

	@Override
	protected T parseValue(String s) {
		return createId(UUID.fromString(s));
	}

	@Nonnull
	protected abstract T createId(UUID uuid);

	@Nonnull
	protected abstract UUID getUUID(T id);

	@Override
	protected T getValueOracle(final ResultGetter getter) throws SQLException {
		final byte[] bytes = getter.getBytes();
		// Null or empty bytes give no id instead of failing in ByteBuffer.getLong.
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		// Reads the first eight bytes as the high half and the next eight as the low half,
		// mirroring toByteArray.
		ByteBuffer bb = ByteBuffer.wrap(bytes);
		long high = bb.getLong();
		long low = bb.getLong();
		return createId(new UUID(high, low));
	}

	@Override
	protected T getValuePostgres(ResultGetter getter) throws SQLException {
		// The cast expects the driver to return a java.util.UUID object for this column.
		return createId((UUID) getter.getObject());
	}

	@Nonnull
	private static byte[] toByteArray(final UUID uuid) {
		return ByteBuffer.allocate(UUID_BYTES)
				.putLong(uuid.getMostSignificantBits())
				.putLong(uuid.getLeastSignificantBits())
				.array();
	}
}
