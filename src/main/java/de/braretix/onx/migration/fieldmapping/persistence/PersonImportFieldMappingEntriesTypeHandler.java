/*
 * A MyBatis type handler that stores a list of mapping entries as JSON text in one column and
 * reads it back with Jackson. Writes go through setNonNullParameter, and the result-set and
 * callable-statement reads all funnel into fromJson, which turns SQL NULL into null.
 */
package de.braretix.onx.migration.fieldmapping.persistence;

import de.braretix.onx.migration.fieldmapping.model.PersonImportFieldMappingEntry;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.jspecify.annotations.Nullable;

import tools.jackson.core.type.TypeReference;
import tools.jackson.databind.json.JsonMapper;

/** Serializes the field mapping entries as a single JSON column. */
public class PersonImportFieldMappingEntriesTypeHandler
    extends
      BaseTypeHandler<List<PersonImportFieldMappingEntry>> {

  /**
   * One shared mapper serves all calls, since a built JsonMapper is thread-safe.
   */
  private static final JsonMapper JSON_MAPPER = JsonMapper.builder().build();
  /**
   * The anonymous subclass keeps the generic element type, so Jackson builds
   * PersonImportFieldMappingEntry records instead of plain maps.
   */
  private static final TypeReference<List<PersonImportFieldMappingEntry>> TYPE =
      new TypeReference<>() {
      };

  @Override
  public void setNonNullParameter(
      final PreparedStatement ps,
      final int i,
      final List<PersonImportFieldMappingEntry> parameter,
      final JdbcType jdbcType)
      throws SQLException {
    // BaseTypeHandler calls this only for non-null lists; the mapper's SQL casts the text to
    // jsonb.
    ps.setString(i, JSON_MAPPER.writeValueAsString(parameter));
  }

  @Override
  public @Nullable List<PersonImportFieldMappingEntry> getNullableResult(
      final ResultSet rs,
      final String columnName)
      throws SQLException {
    return fromJson(rs.getString(columnName));
  }

  @Override
  public @Nullable List<PersonImportFieldMappingEntry> getNullableResult(
      final ResultSet rs,
      final int columnIndex)
      throws SQLException {
    return fromJson(rs.getString(columnIndex));
  }

  @Override
  public @Nullable List<PersonImportFieldMappingEntry> getNullableResult(
      final CallableStatement cs,
      final int columnIndex)
      throws SQLException {
    return fromJson(cs.getString(columnIndex));
  }

  private static @Nullable List<PersonImportFieldMappingEntry> fromJson(final @Nullable String json) {
    // Records are built through their canonical constructor, so an entry whose parameters are
    // absent ends up with an empty map.
    return json == null ? null : JSON_MAPPER.readValue(json, TYPE);
  }
}
