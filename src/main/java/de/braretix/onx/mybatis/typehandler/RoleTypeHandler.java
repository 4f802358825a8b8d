/*
 * Stores a Role in a string column as asString() and rebuilds it with Role.create when reading.
 * SQL NULL maps to a null Role.
 */
package de.braretix.onx.mybatis.typehandler;

import de.braretix.permission.client.model.Role;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedTypes;
import org.jspecify.annotations.Nullable;

@MappedTypes(Role.class)
public class RoleTypeHandler extends BaseTypeHandler<Role> {
    @Override
    public void setNonNullParameter(
            final PreparedStatement ps,
            final int i,
            final Role parameter,
            final JdbcType jdbcType
    ) throws SQLException {
        // BaseTypeHandler handles null parameters itself, so parameter is non-null here.
        ps.setString(i, parameter.asString());
    }

    @Override
    public @Nullable Role getNullableResult(final ResultSet rs, final String columnName) throws SQLException {
        final String roleName = rs.getString(columnName);
        // getString returns null for SQL NULL; the check keeps Role.create from ever receiving
        // null.
        return roleName != null ? Role.create(roleName) : null;
    }

    @Override
    public @Nullable Role getNullableResult(final ResultSet rs, final int columnIndex) throws SQLException {
        final String roleName = rs.getString(columnIndex);
        // Same null rule as the column-name lookup, applied to a column index.
        return roleName != null ? Role.create(roleName) : null;
    }

    @Override
    public @Nullable Role getNullableResult(final CallableStatement cs, final int columnIndex) throws SQLException {
        final String roleName = cs.getString(columnIndex);
        // Reads an OUT parameter of a stored procedure; the same null rule applies.
        return roleName != null ? Role.create(roleName) : null;
    }
}
