/*
 * Holds a stored field mapping in the shape returned by the API, with the mapping's id reduced to
 * a plain UUID and its creation and update times as Instants.
 */
package de.braretix.api.connect.importfieldmapping.model;

import de.braretix.onx.migration.business.model.ImportMethod;
import de.braretix.onx.migration.fieldmapping.model.PersonImportFieldMapping;
import de.braretix.onx.migration.fieldmapping.model.PersonImportFieldMappingEntry;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

import org.jspecify.annotations.Nullable;

/**
 * A field mapping as returned to the client.
 */
public record ImportFieldMappingResponse(
		UUID id,
		String importKey,
		ImportMethod importMethod,
		@Nullable
		String description,
		List<PersonImportFieldMappingEntry> entries,
		Instant createdAt,
		Instant updatedAt) {

	public static ImportFieldMappingResponse from(final PersonImportFieldMapping mapping) {

		// Takes each component straight from the mapping; only the id is unwrapped via getId().
		return new ImportFieldMappingResponse(mapping.id().getId(), mapping.importKey(), mapping.importMethod(),
				mapping.description(), mapping.entries(), mapping.createdAt(), mapping.updatedAt());
	}
}
