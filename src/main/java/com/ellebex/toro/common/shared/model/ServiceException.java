package com.ellebex.toro.common.shared.model;

/**
 * Base exception of the services: thrown whenever a service call can not be completed. It is unchecked, so it passes
 * through callbacks and lambdas; callers that want to react to it catch it explicitly.
 */
public class ServiceException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  /**
   * Leaves message and cause null.
   */
  public ServiceException()
  {
  }

  public ServiceException(final String message)
  {
    super(message);
  }

  /**
   * The message is taken from the cause (its toString), as {@link RuntimeException#RuntimeException(Throwable)} does.
   */
  public ServiceException(final Throwable cause)
  {
    super(cause);
  }

  public ServiceException(final String message, final Throwable cause)
  {
    super(message, cause);
  }
}
