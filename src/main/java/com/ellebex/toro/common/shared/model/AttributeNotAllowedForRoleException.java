package com.ellebex.toro.common.shared.model;

/**
 * Exception to be thrown whenever a value was submitted for an attribute that is not allowed to be
 * set for the given role
 */
public class AttributeNotAllowedForRoleException extends IllegalAttributeValueException
{

  private static final long serialVersionUID = -2843097462917043408L;

  // the name of the attribute that has the illegal value
  private String _attributeName;
  private String _section;
  private String _tab;

  /**
   * Default constructor for serialization
   */
  public AttributeNotAllowedForRoleException()
  {
    // Passes an empty message; all three fields stay null until the setters are called.
    super("");
  }

  /**
   * Parameters come in the order tab, section, attribute.
   */
  public AttributeNotAllowedForRoleException(String tabName, String sectionName,
      String attributeName)
  {
    // The message names them in reverse: attribute, then section, then tab.
    super("The attribute " + attributeName + " in the section " + sectionName + " in the tab " +
        tabName + " is not available for your role");
    _attributeName = attributeName;
    _section = sectionName;
    _tab = tabName;
  }

  /**
   * Set the name of the attribute with the illegal value.
   */
  public void setAttributeName(String attributeName)
  {
    _attributeName = attributeName;
  }

  /**
   * Get the name of the attribute with the illegal value.
   */
  public String getAttributeName()
  {
    return _attributeName;
  }

  public String getSection()
  {
    return _section;
  }

  public void setSection(String section)
  {
    _section = section;
  }

  public String getTab()
  {
    return _tab;
  }

  public void setTab(String tab)
  {
    _tab = tab;
  }
}
