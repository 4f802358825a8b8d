// Stand-in for the maker's toolbox library (not served by any registry): MyBatis type handler for
// id classes that wrap a UUID.
package de.braretix.toolbox.mybatis.type;

import de.braretix.toolbox.mybatis.SupportedJdbcDriver;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;
import java.util.function.Function;

import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.TypeException;
import org.jspecify.annotations.Nullable;

/**
 * Stores an id through its UUID: PostgreSQL as a native {@code uuid}, Oracle as 16 raw bytes
 * ({@code RAW(16)}, most significant half first). Ids are rebuilt through the id class's public
 * constructor taking a {@link UUID}.
 *
 * @param <T> the id type
 */
public class UUIDBasedTypeHandler<T> extends AbstractDriverSpecificTypeHandler<T> {

    private static final int UUID_BYTES = 16;

    private final Function<? super T, UUID> _toUuid;
    private final Constructor<T> _fromUuid;

    /**
     * @param clz    the id class; it needs a public constructor taking a {@link UUID}
     * @param toUuid reads the UUID of an id
     */
    public UUIDBasedTypeHandler(final Class<T> clz, final Function<? super T, UUID> toUuid) {
        _toUuid = toUuid;
        try {
            _fromUuid = clz.getConstructor(UUID.class);
        } catch (final NoSuchMethodException e) {
            throw new TypeException(clz.getName() + " has no public constructor taking a UUID", e);
        }
    }

    @Override
    public void setNonNullParameter(final PreparedStatement ps, final int i, final T parameter,
                                    final JdbcType jdbcType) throws SQLException {
        final UUID uuid = _toUuid.apply(parameter);
        switch (getJdbcDriver()) {
            case ORACLE:
                ps.setBytes(i, toBytes(uuid));
                break;
            case POSTGRES:
            default:
                ps.setObject(i, uuid);
                break;
        }
    }

    @Override
    public @Nullable T getNullableResult(final ResultSet rs, final String columnName) throws SQLException {
        return getJdbcDriver() == SupportedJdbcDriver.ORACLE
               ? fromBytes(rs.getBytes(columnName))
               : fromObject(rs.getObject(columnName));
    }

    @Override
    public @Nullable T getNullableResult(final ResultSet rs, final int columnIndex) throws SQLException {
        return getJdbcDriver() == SupportedJdbcDriver.ORACLE
               ? fromBytes(rs.getBytes(columnIndex))
               : fromObject(rs.getObject(columnIndex));
    }

    @Override
    public @Nullable T getNullableResult(final CallableStatement cs, final int columnIndex) throws SQLException {
        return getJdbcDriver() == SupportedJdbcDriver.ORACLE
               ? fromBytes(cs.getBytes(columnIndex))
               : fromObject(cs.getObject(columnIndex));
    }

    private @Nullable T fromObject(@Nullable final Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof UUID uuid) {
            return create(uuid);
        }
        if (value instanceof byte[] bytes) {
            return fromBytes(bytes);
        }
        return create(UUID.fromString(value.toString().trim()));
    }

    private @Nullable T fromBytes(final byte @Nullable [] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        final ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return create(new UUID(buffer.getLong(), buffer.getLong()));
    }

    private T create(final UUID uuid) {
        try {
            return _fromUuid.newInstance(uuid);
        } catch (final InstantiationException | IllegalAccessException e) {
            throw new TypeException("cannot create " + _fromUuid.getDeclaringClass().getName() + " from " + uuid, e);
        } catch (final InvocationTargetException e) {
            throw new TypeException("cannot create " + _fromUuid.getDeclaringClass().getName() + " from " + uuid,
                                    e.getCause());
        }
    }

    private static byte[] toBytes(final UUID uuid) {
        return ByteBuffer.allocate(UUID_BYTES)
                .putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits())
                .array();
    }
}
