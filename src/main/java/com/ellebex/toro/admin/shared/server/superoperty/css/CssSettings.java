package com.ellebex.toro.admin.shared.server.superoperty.css;

/**
 * Small icon width and height come from two separate getters.
 */
public interface CssSettings
{
  /**
   * Path to the CSS settings
   */
  String PATH_CSS = "/CSS";

  int getImageIconSmallSizeX();

  int getImageIconSmallSizeY();
}
