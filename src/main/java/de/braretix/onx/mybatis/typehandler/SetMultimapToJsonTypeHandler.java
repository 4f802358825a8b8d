/*
 * Stores a SetMultimap of strings as JSON text in one column. Writes serialize through the shared
 * JsonMapper, and all three read paths delegate to mapToMultimap. SQL NULL reads back as null.
 */
package de.braretix.onx.mybatis.typehandler;

import com.google.common.collect.SetMultimap;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.jspecify.annotations.Nullable;

import tools.jackson.core.JacksonException;
import tools.jackson.databind.json.JsonMapper;
import tools.jackson.datatype.guava.GuavaModule;

public class SetMultimapToJsonTypeHandler extends BaseTypeHandler<SetMultimap<String, String>> {
    /**
     * GuavaModule is what lets Jackson write and read Guava multimaps, for example key "a" with
     * values x and y as {"a":["x","y"]}.
     */
    final JsonMapper _jsonMapper;

    public SetMultimapToJsonTypeHandler() {
        _jsonMapper =
                JsonMapper.builder().addModules(new GuavaModule()).build();
    }

    @Override
    public void setNonNullParameter(
            final PreparedStatement ps,
            final int i,
            final SetMultimap<String, String> parameter,
            final JdbcType jdbcType
    ) throws SQLException {
        try {
            // JacksonException is unchecked in this Jackson line. Here it is wrapped in
            // IllegalStateException, so a serialization failure surfaces as a runtime error.
            ps.setString(i, _jsonMapper.writeValueAsString(parameter));
        } catch (final JacksonException e) {
            throw new IllegalStateException("Could not serialize SetMultimap to JSON", e);
        }
    }

    @Override
    public @Nullable SetMultimap<String, String> getNullableResult(final ResultSet rs, final String columnName)
            throws SQLException {
        final String json = rs.getString(columnName);
        return mapToMultimap(json);
    }

    @Override
    public @Nullable SetMultimap<String, String> getNullableResult(final ResultSet rs, final int columnIndex)
            throws SQLException {
        final String json = rs.getString(columnIndex);
        return mapToMultimap(json);
    }

    @Override
    public @Nullable SetMultimap<String, String> getNullableResult(final CallableStatement cs, final int columnIndex)
            throws SQLException {
        final String json = cs.getString(columnIndex);
        return mapToMultimap(json);
    }

    private @Nullable SetMultimap<String, String> mapToMultimap(final @Nullable String json) {
        // Parses the text into a tree, then reads that tree's tokens as a map-like
        // SetMultimap<String, String> type. Parse errors propagate unwrapped, and null input
        // returns null without parsing.
        return json != null
                ? _jsonMapper.readValue(
                        _jsonMapper.treeAsTokens(_jsonMapper.readTree(json)),
                        _jsonMapper
                                .getTypeFactory()
                                .constructMapLikeType(SetMultimap.class, String.class, String.class))
                : null;
    }
}
