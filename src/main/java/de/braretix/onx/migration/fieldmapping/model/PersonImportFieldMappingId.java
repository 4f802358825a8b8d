/*
 * Typed identifier wrapping a UUID: random creates a fresh one, and valueOf parses the text form,
 * throwing IllegalArgumentException for a string that is no valid UUID.
 */
package de.braretix.onx.migration.fieldmapping.model;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedId;

import java.util.UUID;

public final class PersonImportFieldMappingId extends AbstractUUIDBasedId {

  private static final long serialVersionUID = 1L;

  public PersonImportFieldMappingId(final UUID id) {
    super(id);
  }

  public static PersonImportFieldMappingId random() {
    return new PersonImportFieldMappingId(UUID.randomUUID());
  }

  public static PersonImportFieldMappingId valueOf(final String id) {
    return new PersonImportFieldMappingId(UUID.fromString(id));
  }
}
