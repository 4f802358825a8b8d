/*
 * MyBatis mapper for the import_fieldmapping table, which holds numbered versions of a JSON field
 * mapping per tenant. Inserts take an explicit version. Reads pick a version counted back from the
 * tenant's highest, using findByTenantId with an offset, and the default methods wrap it for
 * offset 0 (current) and offset 1 (previous). latestVersion turns the nullable maximum into 0 for
 * a tenant without rows.
 */
package de.braretix.onx.scim.persistence;

import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mybatis.typehandler.SetMultimapToJsonTypeHandler;
import de.braretix.onx.scim.persistence.model.DbFieldMapping;

import java.time.Instant;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.annotations.Arg;
import org.apache.ibatis.annotations.ConstructorArgs;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultType;
import org.apache.ibatis.annotations.Select;

@Mapper
@ParametersAreNonnullByDefault
public interface ScimFieldMappingMapper {
  /**
   * The multimap is written to JSON by the type handler and cast to jsonb. created_at is not in
   * the column list, so its value is left to the database.
   */
  @Insert("INSERT INTO import_fieldmapping "
      + "    (tenant_id, version, mapping, created_by) "
      + "    VALUES "
      + "    (#{tenantId}, "
      + "    #{version}, "
      + "    #{mapping, typeHandler=de.braretix.onx."
      + "mybatis.typehandler.SetMultimapToJsonTypeHandler}::jsonb, "
      + "    #{createdBy})")
  void insertFieldMapping(
      @Param("version") int version,
      @Param("tenantId") TenantId tenantId,
      @Param("mapping") SetMultimap<String, String> mapping,
      @Param("createdBy") PersonId createdBy);

  /**
   * The constructor arguments must match the order of DbFieldMapping's constructor. The mapping
   * column is read back through the same JSON type handler. Null means no row matched. Example:
   * with versions 1, 2 and 3, offset 0 selects 3 and offset 1 selects 2. With only version 1,
   * offset 1 looks for version 0 and gives null. With versions 1 and 3 only, offset 1 also gives
   * null.
   */
  @CheckForNull
  @ConstructorArgs({
    @Arg(javaType = TenantId.class, column = "tenant_id"),
    @Arg(javaType = int.class, column = "version"),
    @Arg(javaType = SetMultimap.class, column = "mapping",
        typeHandler = SetMultimapToJsonTypeHandler.class),
    @Arg(javaType = Instant.class, column = "created_at"),
    @Arg(javaType = PersonId.class, column = "created_by")
  })
  @ResultType(DbFieldMapping.class)
  @Select("SELECT "
      + "    a.tenant_id, "
      + "    a.version, "
      + "    a.mapping, "
      + "    a.created_at, "
      + "    a.created_by "
      + "FROM import_fieldmapping a "
      + "INNER JOIN ( "
      + "    SELECT tenant_id, max(version) max_version "
      + "    FROM import_fieldmapping "
      + "    GROUP BY tenant_id "
      + ") b "
      + "ON a.tenant_id = b.tenant_id "
      + "AND a.version = b.max_version - #{offset} "
      + "WHERE a.tenant_id = #{tenantId}")
  DbFieldMapping findByTenantId(
      @Param("tenantId") TenantId tenantId,
      @Param("offset") int offset);

  default DbFieldMapping findCurrentByTenantId(final TenantId tenantId) {
    return findByTenantId(tenantId, 0);
  }

  /**
   * Null when the tenant has fewer than two versions.
   */
  default DbFieldMapping findPreviousByTenantId(
      final TenantId tenantId) {
    return findByTenantId(tenantId, 1);
  }

  /**
   * MAX over no rows yields one SQL NULL, which is why the result is a nullable Integer.
   */
  @CheckForNull
  @Select("SELECT MAX(version) FROM import_fieldmapping "
      + "WHERE tenant_id = #{tenantId} ")
  Integer findLatestVersion(TenantId tenantId);

  /**
   * Example: no rows gives 0, and rows up to version 5 give 5.
   */
  default int latestVersion(final TenantId tenantId) {
    final var latestVersion = findLatestVersion(tenantId);
    return latestVersion == null ? 0 : latestVersion;
  }
}
