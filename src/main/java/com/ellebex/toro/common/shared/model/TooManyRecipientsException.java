/*
 * A service exception that carries the allowed number of recipients.
 */
package com.ellebex.toro.common.shared.model;

public class TooManyRecipientsException extends ServiceException
{
  private static final long serialVersionUID = 1L;

  /**
   * The no-argument constructor leaves this at 0, so a limit of 0 can mean either an explicit zero
   * or no limit given.
   */
  private int _allowedNumberOfUsers = 0;

  public TooManyRecipientsException()
  {

  }

  public TooManyRecipientsException(final int allowedNumberOfUsers)
  {
    super();
    _allowedNumberOfUsers = allowedNumberOfUsers;
  }

  public int getAllowedNumberOfUsers()
  {
    return _allowedNumberOfUsers;
  }

}
