package de.braretix.api.connect.theme.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.design.shared.model.ThemeId;

/**
 * Represents a theme definition.
 */
@Deprecated
public class Theme
{
  private final ThemeId _id;

  /**
   * The list is stored as passed in; being an ImmutableList, it cannot change afterwards, so
   * getAttributes returns it directly.
   */
  private final ImmutableList<ThemeAttribute> _attributes;

  /**
   * 
   * @param pId the ID
   * @param pAttributes the attributes
   */
  public Theme(
      final ThemeId pId,
      final ImmutableList<ThemeAttribute> pAttributes)
  {
    _id = pId;
    _attributes = pAttributes;
  }

  /**
   * Returns the ID of this theme.
   */
  public ThemeId getId()
  {
    return _id;
  }

  /**
   * Returns the attributes of this theme.
   */
  public ImmutableList<ThemeAttribute> getAttributes()
  {
    return _attributes;
  }
}
