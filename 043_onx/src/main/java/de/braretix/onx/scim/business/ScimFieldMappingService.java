/*
 * Stores each tenant's attribute mapping, a multimap from source attribute to target attribute, in
 * the import_fieldmapping table through ScimFieldMappingMapper. A write replaces the tenant's
 * whole mapping, and a read rebuilds the multimap from the stored rows.
 */
package de.braretix.onx.scim.business;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.scim.persistence.ScimFieldMappingMapper;
import de.braretix.onx.scim.persistence.model.FieldMapping;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ScimFieldMappingService {
	/**
	 * Returned when the mapper yields null; nothing in this class adds entries, so that result is
	 * empty.
	 */
	private static final Multimap<String, String> DEFAULT_MAPPING = ArrayListMultimap.create();

	private final ScimFieldMappingMapper _fieldMappingMapper;

	@Autowired
	public ScimFieldMappingService(final ScimFieldMappingMapper fieldMappingMapper) {
		_fieldMappingMapper = fieldMappingMapper;
	}

	/**
	 * Every stored row of the tenant is deleted before each entry is upserted, so keys missing
	 * from the new multimap do not survive; an empty multimap leaves the tenant with no rows.
	 */
	public void createOrReplace(final TenantId tenantId, final Multimap<String, String> fieldMapping) {
		_fieldMappingMapper.deleteFieldMapping(tenantId);
		fieldMapping.entries().forEach(entry -> _fieldMappingMapper.upsertFieldMapping(tenantId, entry.getKey(), entry.getValue()));
	}

	@Nonnull
	public Multimap<String, String> getFieldMapping(final TenantId tenantId) {
		final List<FieldMapping> fieldMapping = _fieldMappingMapper.findById(tenantId);
		// A null list gives DEFAULT_MAPPING, while an empty list gives a new empty HashMultimap;
		// HashMultimap keeps a repeated source/target pair only once, and the combiner only merges
		// partial results of a parallel stream.
		return fieldMapping == null ? DEFAULT_MAPPING :
				fieldMapping.stream().collect(
					HashMultimap::create,
				(map, element) -> map.put(element.getSourceAttribute(), element.getJustAttribute()),
				(left, right) -> left.putAll(right)
			)
		;
	}

}
