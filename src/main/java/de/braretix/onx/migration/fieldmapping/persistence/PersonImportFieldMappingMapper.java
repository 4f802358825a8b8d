/*
 * MyBatis mapper for the person_import_fieldmapping table, with every statement restricted to one
 * tenant. A single dynamic select serves all reads: the default methods pass null for the filters
 * they don't need, and the single lookups take the first row. Inserts skip an import key that
 * already exists, updates rewrite all input fields and stamp the update time and user, and deletes
 * remove by id. The entries column is written and read as JSON through the entries type handler.
 */
package de.braretix.onx.migration.fieldmapping.persistence;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.model.ImportMethod;
import de.braretix.onx.migration.fieldmapping.model.PersonImportFieldMapping;
import de.braretix.onx.migration.fieldmapping.model.PersonImportFieldMappingId;
import de.braretix.onx.migration.fieldmapping.model.PersonImportFieldMappingInput;

import java.time.Instant;
import java.util.List;

import org.apache.ibatis.annotations.Arg;
import org.apache.ibatis.annotations.ConstructorArgs;
import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultType;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.jspecify.annotations.Nullable;

@Mapper
public interface PersonImportFieldMappingMapper {

  /**
   * Rows are built through the record's canonical constructor, so these arguments must keep the
   * component order of PersonImportFieldMapping.
   */
  @ConstructorArgs({
      // The entries argument names its type handler explicitly, because List.class carries no
      // element type.
      @Arg(column = "id", javaType = PersonImportFieldMappingId.class),
      @Arg(column = "tenant_id", javaType = TenantId.class),
      @Arg(column = "import_key", javaType = String.class),
      @Arg(column = "import_method", javaType = ImportMethod.class),
      @Arg(column = "description", javaType = String.class),
      @Arg(
          column = "entries",
          javaType = List.class,
          typeHandler = PersonImportFieldMappingEntriesTypeHandler.class),
      @Arg(column = "created_at", javaType = Instant.class),
      @Arg(column = "updated_at", javaType = Instant.class),
      @Arg(column = "created_by", javaType = PersonId.class),
      @Arg(column = "updated_by", javaType = PersonId.class)})
  @Select("""
      <script>
      SELECT id, tenant_id, import_key, import_method, description, entries, created_at, updated_at,
          created_by, updated_by
      FROM person_import_fieldmapping
      WHERE tenant_id = #{tenantId}
      <if test="id != null">AND id = #{id}</if>
      <if test="importKey != null">AND import_key = #{importKey}</if>
      ORDER BY import_key
      </script>
      """)
  @ResultType(PersonImportFieldMapping.class)
  List<PersonImportFieldMapping> find(@Param("tenantId") TenantId tenantId, @Param("id") @Nullable PersonImportFieldMappingId id, @Param("importKey") @Nullable String importKey);

  /**
   * With both filters null only the tenant condition remains, so all of the tenant's mappings
   * return, sorted by import key.
   */
  default List<PersonImportFieldMapping> findAll(final TenantId tenantId) {
    return find(tenantId, null, null);
  }

  default @Nullable PersonImportFieldMapping findById(final TenantId tenantId, final PersonImportFieldMappingId id) {
    // Gives null when the tenant has no mapping with this id, including when the id belongs to
    // another tenant.
    return find(tenantId, id, null).stream().findFirst().orElse(null);
  }

  default @Nullable PersonImportFieldMapping findByImportKey(final TenantId tenantId, final String importKey) {
    // ON CONFLICT (tenant_id, import_key) in the insert needs a unique constraint on those
    // columns, so at most one row can match here.
    return find(tenantId, null, importKey).stream().findFirst().orElse(null);
  }

  /**
   * Inserts the given mapping under the given id - unless a mapping with the same import key already exists for
   * the tenant.<br>
   * Among concurrent calls for one import key, at most one insert takes effect, and subsequent calls are no-ops.
   */
  @Insert("""
      INSERT INTO person_import_fieldmapping
          (id, tenant_id, import_key, import_method, description, entries, created_at, updated_at,
           created_by, updated_by)
      VALUES (
          #{id},
          #{tenantId},
          #{m.importKey},
          #{m.importMethod},
          #{m.description},
          #{m.entries,
              typeHandler=de.braretix.onx.migration.fieldmapping.persistence.PersonImportFieldMappingEntriesTypeHandler}::jsonb,
          now(), now(),
          #{createdBy}, #{createdBy})
      ON CONFLICT (tenant_id, import_key) DO NOTHING
      """)
  void insertIfAbsent(
      @Param("tenantId") TenantId tenantId,
      @Param("id") PersonImportFieldMappingId id,
      @Param("m") PersonImportFieldMappingInput m,
      @Param("createdBy") @Nullable PersonId createdBy);

  /**
   * The import key may change as well; a key already used by another mapping of the tenant breaks
   * the unique constraint that the insert relies on and makes the statement fail. created_at and
   * created_by are left unchanged, and an id from another tenant updates nothing and reports
   * nothing.
   */
  @Update("""
      UPDATE person_import_fieldmapping
      SET import_key = #{m.importKey},
          import_method = #{m.importMethod},
          description = #{m.description},
          entries = #{m.entries,
              typeHandler=de.braretix.onx.migration.fieldmapping.persistence.PersonImportFieldMappingEntriesTypeHandler}::jsonb,
          updated_at = now(),
          updated_by = #{updatedBy}
      WHERE tenant_id = #{tenantId} AND id = #{id}
      """)
  void update(
      @Param("tenantId") TenantId tenantId,
      @Param("id") PersonImportFieldMappingId id,
      @Param("m") PersonImportFieldMappingInput m,
      @Param("updatedBy") PersonId updatedBy);

  /**
   * The tenant condition stops a caller from deleting another tenant's mapping by id; an unknown
   * id deletes nothing and raises no error.
   */
  @Delete("DELETE FROM person_import_fieldmapping WHERE tenant_id = #{tenantId} AND id = #{id}")
  void delete(@Param("tenantId") TenantId tenantId, @Param("id") PersonImportFieldMappingId id);
}
