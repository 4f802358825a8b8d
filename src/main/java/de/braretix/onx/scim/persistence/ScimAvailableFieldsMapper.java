/*
 * Holds each tenant's available field names in scim_available_fields. Reads return them sorted.
 * Writes replace the whole set by deleting first and then inserting.
 */
package de.braretix.onx.scim.persistence;

import de.braretix.onx.container.shared.model.TenantId;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface ScimAvailableFieldsMapper {

	/**
	 * ORDER BY name, kept by the LinkedHashSet, gives callers the names in alphabetical order.
	 */
	@Select("SELECT name FROM scim_available_fields WHERE tenant_id = #{tenantId} ORDER BY name")
	LinkedHashSet<String> getAll(@Param("tenantId") TenantId tenantId);

	/**
	 * The delete and the insert are two separate statements, so they are atomic only when the
	 * caller runs them in one transaction.
	 */
	default void replaceAllFields(
			final Collection<String> fields, final TenantId tenantId) {
		this.deleteAllForTenant(tenantId);
		// With no fields, the tenant is simply left empty. Skipping the insert also avoids a
		// VALUES clause with no rows.
		if (fields.isEmpty()) {
			return;
		}
		// Set.copyOf drops duplicate names before they become duplicate rows.
		this.insertAll(Set.copyOf(fields), tenantId);
	}

	@Delete("DELETE FROM scim_available_fields WHERE tenant_id = #{tenantId}")
	void deleteAllForTenant(@Param("tenantId") final TenantId tenantId);

	@Insert("""
			<script>
			INSERT INTO scim_available_fields (name, tenant_id) VALUES
			<foreach collection="names" item="name" separator=",">
				(#{name}, #{tenantId})
			</foreach>
			</script>
			""")
	void insertAll(
		@Param("names") final Set<String> names,
		@Param("tenantId") final TenantId tenantId);

}
