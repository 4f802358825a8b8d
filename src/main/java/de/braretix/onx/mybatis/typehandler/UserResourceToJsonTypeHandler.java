/*
 * Stores a SCIM UserResource as JSON in a single string column and reads it back, using the SCIM
 * library's shared Jackson writer and reader. Every read path goes through one converter. Both
 * directions turn Jackson failures into an unchecked IllegalStateException rather than an
 * SQLException.
 */
package de.braretix.onx.mybatis.typehandler;

import com.unboundid.scim2.common.types.UserResource;
import com.unboundid.scim2.common.utils.JsonUtils;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedTypes;
import org.jspecify.annotations.Nullable;

import tools.jackson.core.JacksonException;

@MappedTypes(UserResource.class)
public class UserResourceToJsonTypeHandler extends BaseTypeHandler<UserResource> {

    /**
     * MyBatis's base handler deals with null parameters itself, so this method only receives a
     * resource to serialize.
     */
    @Override
    public void setNonNullParameter(final PreparedStatement ps, final int i, final UserResource parameter, final JdbcType jdbcType) throws SQLException {
        try {
            ps.setString(i, JsonUtils.getObjectWriter().writeValueAsString(parameter));
        } catch (JacksonException e) {
            throw new IllegalStateException("Could not serialize SCIM UserResource to JSON", e);
        }
    }

    @Override
    public @Nullable UserResource getNullableResult(final ResultSet rs, final String columnName) throws SQLException {
        return toUserResource(rs.getString(columnName));
    }

    @Override
    public @Nullable UserResource getNullableResult(final ResultSet rs, final int columnIndex) throws SQLException {
        return toUserResource(rs.getString(columnIndex));
    }

    @Override
    public @Nullable UserResource getNullableResult(final CallableStatement cs, final int columnIndex) throws SQLException {
        return toUserResource(cs.getString(columnIndex));
    }

    /**
     * A SQL NULL column arrives as a null string and maps to a null resource. Any text that is
     * present must parse as a UserResource, or the read fails.
     */
    private @Nullable UserResource toUserResource(final @Nullable String json) {
        if (json == null) {
            return null;
        }
        try {
            return JsonUtils.getObjectReader()
                    .forType(UserResource.class)
                    .readValue(json);
        } catch (JacksonException e) {
            throw new IllegalStateException("Could not deserialize persisted SCIM UserResource", e);
        }
    }
}
