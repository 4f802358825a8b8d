package de.braretix.onx.migration.business.model;

/**
 * Simple {@link GUIDExternalIdField} that will use the objectGUID to decode the GUID.
 *
 */
public class ObjectGUIDExternalIdField extends GUIDExternalIdField {
  /**
   * Represents an external id field with the necessity of a special guid transformation.
   *
   */
  public ObjectGUIDExternalIdField() {
    // Fixed to the objectGUID attribute, with the GUID transformation enabled.
    super("objectGUID");
  }
}
