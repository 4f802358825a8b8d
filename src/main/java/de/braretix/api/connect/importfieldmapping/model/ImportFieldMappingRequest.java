package de.braretix.api.connect.importfieldmapping.model;

import de.braretix.onx.migration.business.model.ImportMethod;
import de.braretix.onx.migration.fieldmapping.model.PersonImportFieldMappingEntry;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Request to create or replace a field mapping: which profile attribute each source attribute maps
 * onto, for the import identified by its key.
 */
public record ImportFieldMappingRequest(
		@Schema(description =
						"Identifies the import the mapping belongs to: "
								+ "the bean id of the import data provider in the applicationContext.",
				example = "personImportDataProvider")
		String importKey,
		@Schema(description = "Type of the import source",
				allowableValues = {"LDAP", "CSV", "DATABASE"})
		ImportMethod importMethod,
		@Schema(description = "Free text, e.g. to describe the import source") @Nullable
		String description,
		@Schema(description = "Mapping of source attributes to Just profile attributes")
		List<PersonImportFieldMappingEntry> entries) {
}
