package de.braretix.api.connect.theme.model;

/**
 * The possible types of theme attribute data.
 * 
 */
public enum ThemeAttributeDataType
{
  
  /**
   * Color.
   * 
   */
  COLOR,
  
  /**
   * Image.
   * 
   */
  IMAGE,
  
  /**
   * Pixel.
   * 
   */
  PIXEL,
  
  /**
   * Boolean.
   * 
   */
  BOOLEAN,
  
  /**
   * With the trailing semicolon on its own line, new constants can be appended above without
   * editing this line.
   */
  ;
  
}
