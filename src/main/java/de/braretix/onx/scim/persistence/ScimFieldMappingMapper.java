/*
 * Stores versioned field mappings per tenant in import_fieldmapping, where each insert adds a row
 * and never overwrites one. The mapping multimap is written and read as JSON through
 * SetMultimapToJsonTypeHandler. The reads select a version relative to the tenant's highest
 * version. latestVersion reports that highest version as 0 when the tenant has no rows.
 */
package de.braretix.onx.scim.persistence;

import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mybatis.typehandler.SetMultimapToJsonTypeHandler;
import de.braretix.onx.scim.persistence.model.DbFieldMapping;

import java.time.Instant;

import org.apache.ibatis.annotations.Arg;
import org.apache.ibatis.annotations.ConstructorArgs;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultType;
import org.apache.ibatis.annotations.Select;
import org.jspecify.annotations.Nullable;

@Mapper
public interface ScimFieldMappingMapper {

	/**
	 * The caller supplies the version number; nothing here generates or checks it. The ::jsonb
	 * cast turns the handler's JSON text into a jsonb column value.
	 */
	@Insert("INSERT INTO import_fieldmapping "
			+ "    (tenant_id, version, mapping, created_by) "
			+ "    VALUES "
			+ "    (#{tenantId}, "
			+ "    #{version}, "
			+ "    #{mapping, typeHandler=de.braretix.onx.mybatis.typehandler.SetMultimapToJsonTypeHandler}"
			+ "::jsonb, "
			+ "    #{createdBy})")
	void insertFieldMapping(
			@Param("version") final int version,
			@Param("tenantId") final TenantId tenantId,
			@Param("mapping") final SetMultimap<String, String> mapping,
			@Param("createdBy") final PersonId createdBy);

	/**
	 * These arguments map positionally onto the DbFieldMapping constructor, so their order must
	 * match its parameters: tenantId, version, mapping, createdAt, createdBy.
	 */
	@ConstructorArgs({
			@Arg(
					javaType = TenantId.class,
					column = "tenant_id"),
			@Arg(
					javaType = int.class,
					column = "version"),
			@Arg(
					javaType = SetMultimap.class,
					column = "mapping",
					typeHandler = SetMultimapToJsonTypeHandler.class),
			@Arg(
					javaType = Instant.class,
					column = "created_at"),
			@Arg(
					javaType = PersonId.class,
					column = "created_by")
	})
	@ResultType(DbFieldMapping.class)
	@Select("SELECT "
			+ "a.tenant_id, a.version, a.mapping, a.created_at, a"
			+ ".created_by "
			+ "FROM import_fieldmapping a "
			+ "INNER JOIN ( "
			+ "    SELECT tenant_id, max(version) max_version "
			+ "    FROM import_fieldmapping "
			+ "    GROUP BY tenant_id "
			+ ") b "
			+ "ON a.tenant_id = b.tenant_id AND "
			+ "a.version = b.max_version - #{offset} "
			+ "WHERE a.tenant_id = #{tenantId}")
	@Nullable
	DbFieldMapping findByTenantId(
			@Param("tenantId")
			final TenantId tenantId,
			@Param("offset")
			final int offset);

	default @Nullable DbFieldMapping findCurrentByTenantId(
			final TenantId tenantId) {
		return findByTenantId(tenantId, 0);
	}

	/**
	 * This finds only the version exactly one below the maximum, so a gap in the numbering yields
	 * null.
	 */
	default @Nullable DbFieldMapping findPreviousByTenantId(
			final TenantId tenantId) {
		return findByTenantId(tenantId, 1);
	}

	/**
	 * MAX over zero rows yields NULL, hence the nullable Integer.
	 */
	@Select("SELECT MAX(version) FROM import_fieldmapping WHERE tenant_id = #{tenantId}")
	@Nullable Integer findLatestVersion(
			final TenantId tenantId);

	default int latestVersion(final TenantId tenantId) {
		final Integer latestVersion = this.findLatestVersion(tenantId);
		return latestVersion == null ? 0 : latestVersion;
	}
}
