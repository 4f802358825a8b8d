package com.ellebex.toro.common.shared.model;

public class IllegalEmailException extends ServiceException
{
  private static final long serialVersionUID = 45098219L;
  private String _pattern, _email;

  /**
   * Default constructor for serialization
   */
  public IllegalEmailException()
  {
    // Empty strings, so the getters never return null after this constructor.
    super("");
    _email = "";
    _pattern = "";
  }

  /**
   * Creates an IllegalEmailException for an input email which does not fit into the pattern.
   */
  public IllegalEmailException(String message, String input, String pattern)
  {
    super(message);
    this._email = input;
    this._pattern = pattern;
  }

  public String getEmail()
  {
    return _email;
  }

  public String getPattern()
  {
    return _pattern;
  }

  @Override
  public String toString()
  {
    // Example: "Invalid email: x@ pattern: .+@.+"; the message comes first.
    return getMessage() + " email: " + _email + " pattern: " + _pattern;
  }
}
