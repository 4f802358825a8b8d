/*
 * Carries only the caller-supplied fields of a mapping; id, tenant and audit data are passed
 * separately, and the entries are copied into an unmodifiable, null-rejecting list.
 */
package de.braretix.onx.migration.fieldmapping.model;

import de.braretix.onx.migration.business.model.ImportMethod;

import java.util.List;

import org.jspecify.annotations.Nullable;

/** Payload for creating or updating a stored field mapping. */
public record PersonImportFieldMappingInput(
    String importKey,
    ImportMethod importMethod,
    @Nullable String description,
    List<PersonImportFieldMappingEntry> entries) {

  public PersonImportFieldMappingInput {
    entries = List.copyOf(entries);
  }
}
