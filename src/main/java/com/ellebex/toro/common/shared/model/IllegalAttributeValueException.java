package com.ellebex.toro.common.shared.model;

/**
 * Exception to be thrown whenever a value was submitted for an attribute which cannot be handled by
 * the server
 */
public class IllegalAttributeValueException extends ServiceException
{
  private static final long serialVersionUID = 7436448482023260409L;

  /**
   * The only constructor needs a message, so subclasses must pass one, even an empty string.
   */
  public IllegalAttributeValueException(String msg)
  {
    super(msg);
  }



}
