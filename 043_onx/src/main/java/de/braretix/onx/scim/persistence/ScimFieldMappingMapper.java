/*
 * MyBatis mapper over the import_fieldmapping table, scoped by tenant: it deletes all of a
 * tenant's rows, writes one row per source and target attribute, and reads the rows back as
 * FieldMapping objects.
 */
package de.braretix.onx.scim.persistence;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.scim.persistence.model.FieldMapping;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultType;
import org.apache.ibatis.annotations.Select;

@Mapper
@ParametersAreNonnullByDefault
public interface ScimFieldMappingMapper {

	@Delete("DELETE FROM import_fieldmapping WHERE tenant_id = #{tenantId}")
	void deleteFieldMapping(@Param("tenantId") TenantId tenantId);

	/**
	 * On a conflict with the table's primary key constraint, the existing row is kept and only its
	 * just_attribute is overwritten, so repeating a write updates the row instead of failing.
	 */
	@Insert("INSERT INTO import_fieldmapping     " +
				"(tenant_id, source_attribute, just_attribute)     " +
				"VALUES     " +
				"(#{tenantId}, #{sourceAttribute}, #{justAttribute}) " +
				"ON CONFLICT ON CONSTRAINT import_fieldmapping_pkey DO UPDATE SET just_attribute = #{justAttribute}"
	)
	void upsertFieldMapping(@Param("tenantId") TenantId tenantId, @Param("sourceAttribute") String sourceAttribute, @Param("justAttribute") String justAttribute);

	/**
	 * Only the two attribute columns are selected; the tenant is implied by the query and is not
	 * carried in FieldMapping.
	 */
	@CheckForNull
	@ResultType(FieldMapping.class)
	@Select("SELECT source_attribute, just_attribute FROM import_fieldmapping WHERE tenant_id = #{tenantId}")
	List<FieldMapping> findById(TenantId tenantId);

}
