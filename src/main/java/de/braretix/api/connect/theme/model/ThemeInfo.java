package de.braretix.api.connect.theme.model;

import de.braretix.onx.design.shared.model.ThemeId;

/**
 * Represents basic theme description containing only the ID.
 *
 */
public class ThemeInfo
{
  /**
   * Only the ID is kept, unlike Theme, which also carries the attribute list.
   */
  private final ThemeId _id;

  /**
   * 
   * @param pId ThemeId
   */
  public ThemeInfo(
      final ThemeId pId)
  {
    _id = pId;
  }

  /**
   * Returns the ID of this theme.
   *
   * @return ThemeId
   */
  public ThemeId getId()
  {
    return _id;
  }
}
