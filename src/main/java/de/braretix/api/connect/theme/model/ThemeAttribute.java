package de.braretix.api.connect.theme.model;

import org.jspecify.annotations.Nullable;

/**
 * Represents an attribute in a theme.
 *
 */
public class ThemeAttribute
{
  private final ThemeAttributeType _attributeType;

  /**
   * May be null, so every caller of getValue must handle a missing value.
   */
  private final @Nullable String _value;

  /**
   * 
   * @param pAttributeType the attribute type
   * @param pValue the value
   */
  public ThemeAttribute(
      final ThemeAttributeType pAttributeType,
      final @Nullable String pValue)
  {
    _attributeType = pAttributeType;
    _value = pValue;
  }

  public ThemeAttributeType getAttributeType()
  {
    return _attributeType;
  }

  /**
   * Derived from the attribute type, so attributes of the same type always report the same data
   * type.
   */
  public ThemeAttributeDataType getDataType()
  {
    return _attributeType.getDataType();
  }

  public @Nullable String getValue()
  {
    return _value;
  }
}
