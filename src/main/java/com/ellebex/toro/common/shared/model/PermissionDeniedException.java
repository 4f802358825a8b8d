package com.ellebex.toro.common.shared.model;

/**
 * Thrown when the current user is not allowed to see or change the requested item or to call the requested action.
 */
public class PermissionDeniedException extends ServiceException
{
  private static final long serialVersionUID = 1L;

  public PermissionDeniedException()
  {
    this("Permission denied.");
  }

  public PermissionDeniedException(final String message)
  {
    super(message);
  }
}
