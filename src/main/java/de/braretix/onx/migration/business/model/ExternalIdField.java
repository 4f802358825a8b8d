package de.braretix.onx.migration.business.model;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Each backend may contain different fields to identify an entity.
 */
@ParametersAreNonnullByDefault
public class ExternalIdField {

  /**
   * Name of the backend attribute holding the external id.
   */
  private final String _fieldName;
  /**
   * When true, the value needs the GUID transformation instead of the default one.
   */
  private final boolean _isGuid;

  /**
   * Represents an external id field with default transformation and field name.
   *
   * @param fieldName the name of the external id field
   */
  public ExternalIdField(String fieldName) {
    // Defaults to no GUID transformation.
    this(fieldName, false);
  }

  /**
   * Represents an external id field with the necessity of a special guid transformation and a given field name.
   *
   * @param fieldName      the name of the external id field
   * @param guidDecoding   true if the value is a guid that needs a special transformation
   */
  public ExternalIdField(String fieldName, boolean guidDecoding) {
    _fieldName = fieldName;
    _isGuid = guidDecoding;
  }

  @Nonnull
  public String getFieldName() {
    return _fieldName;
  }

  public boolean isGuid() {
    return _isGuid;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(ExternalIdField.class)
            .add("fieldName", _fieldName)
            .add("isGuid", _isGuid)
            .toString();
  }
}
