package de.braretix.api.connect.theme.model;

/**
 * The possible theme attribute types.
 *
 */
public enum ThemeAttributeType
{
  
  /**
   * The background color of the horizontal navigation bar.
   * 
   */
  HORIZONTAL_NAVIGATION_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
  
  /**
   * The link color of the horizontal navigation bar.
   * 
   */
  HORIZONTAL_NAVIGATION_LINK_COLOR(ThemeAttributeDataType.COLOR),
  
  /**
   * The line color of the horizontal navigation bar.
   * 
   */
  HORIZONTAL_NAVIGATION_LINE_COLOR(ThemeAttributeDataType.COLOR),
  
  /**
   * The color of the horizontal navigation bar's search bar.
   * 
   */
  HORIZONTAL_NAVIGATION_SEARCH_BAR_COLOR(ThemeAttributeDataType.COLOR),
  
  /**
   * The color of the notification count in horizontal navigation bar.
   * 
   */
  HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR(ThemeAttributeDataType.COLOR),
  
  /**
   * Logo.
   * 
   */
  BRAND_LOGO(ThemeAttributeDataType.IMAGE),
  
  /**
   * Email header logo.
   * 
   */
  EMAIL_HEADER_LOGO(ThemeAttributeDataType.IMAGE),
  
  /**
   * Button color of emails.
   * 
   */
  EMAIL_BUTTON_COLOR(ThemeAttributeDataType.COLOR),
  
  /**
   * Button text color of emails.
   * 
   */
  EMAIL_BUTTON_TEXT_COLOR(ThemeAttributeDataType.COLOR),
  
  /**
   * Text color of emails.
   * 
   */
  EMAIL_TEXT_COLOR(ThemeAttributeDataType.COLOR),
  
  /**
   * Link color of emails.
   * 
   */
  EMAIL_LINK_COLOR(ThemeAttributeDataType.COLOR),
  
  /**
   * Text color of light links in emails.
   * 
   */
  EMAIL_LIGHT_LINK_TEXT_COLOR(ThemeAttributeDataType.COLOR),
  
  /**
   * Background gradient start color of the login page.
   * 
   */
  NG_LOGIN_PAGE_BACKGROUND_GRADIENT_START_COLOR(ThemeAttributeDataType.COLOR),
  
  /**
   * Text color of the login page.
   * 
   */
  NG_LOGIN_TEXT_COLOR(ThemeAttributeDataType.COLOR),
  
  /**
   * Link color of the login page.
   * 
   */
  NG_LOGIN_LINK_COLOR(ThemeAttributeDataType.COLOR),
  
  /**
   * Button background color of the login page.
   * 
   */
  NG_LOGIN_BUTTON_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
  
  /**
   * Button text color of the login page.
   * 
   */
  NG_LOGIN_BUTTON_TEXT_COLOR(ThemeAttributeDataType.COLOR),
  
  /**
   * Logo of the login page.
   * 
   */
  NG_LOGIN_PAGE_LOGO(ThemeAttributeDataType.IMAGE),
  
  /**
   * The main background color used by the Connect app.
   * 
   */
  APP_CONNECT_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
  
  /**
   * The main background color used by the Chat app.
   * 
   */
  APP_CHAT_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
  
  /**
   * The main background color used by the Drive app.
   * 
   */
  APP_DRIVE_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
  
  /**
   * The main background color used by the tasks app.
   * 
   */
  APP_TASKS_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
  
  /**
   * The main background color used by the People app.
   * 
   */
  APP_PEOPLE_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
  
  /**
   * The main background color used by the News app.
   * 
   */
  APP_NEWS_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
  
  /**
   * The main background color used by the Wiki app.
   * 
   */
  APP_WIKI_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
  
  /**
   * The main background color used by the Admin app.
   * 
   */
  APP_ADMIN_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
  
  /**
   * The main background color used by the AI app.
   * 
   */
  APP_AI_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
  
  /**
   * The background color of the page shown while an app is loading.
   * 
   */
  LOADING_PAGE_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
  
  /**
   * The color of the icon on the page shown while an app is loading.
   * 
   */
  LOADING_PAGE_ICON_COLOR(ThemeAttributeDataType.COLOR),
  
  /**
   * Each constant fixes its data type here. A new attribute type must name one, and the name of a
   * constant should not be changed lightly where names are matched as text.
   */
  ;
  
  /**
   * Final and set only by the constructor, so a constant's data type never changes at runtime.
   */
  private final ThemeAttributeDataType _dataType;
  
  /**
   * Enum constructors are always private; the explicit modifier changes nothing.
   */
  private ThemeAttributeType(
      final ThemeAttributeDataType pDataType)
  {
    _dataType = pDataType;
  }
  
  /**
   * ThemeAttribute.getDataType delegates here, so changing a constant's data type changes what
   * every attribute of that type reports.
   */
  public ThemeAttributeDataType getDataType()
  {
    return _dataType;
  }
}
