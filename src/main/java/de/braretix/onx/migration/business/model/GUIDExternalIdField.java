package de.braretix.onx.migration.business.model;

/**
 * Simple {@link ExternalIdField} that will use the GUID transform.
 */
public class GUIDExternalIdField extends ExternalIdField {

  /**
   * Represents an external id field with the necessity of a special guid transformation and a given field name.
   *
   * @param fieldName name of the external id field
   */
  public GUIDExternalIdField(String fieldName) {
    // Always enables the GUID transformation for the given field name.
    super(fieldName, true);
  }
}
