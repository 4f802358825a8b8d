package com.ellebex.toro.common.shared.model;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class InvalidIdServiceException extends ServiceException
{
  private static final long serialVersionUID = 1L;

  public InvalidIdServiceException()
  {
    super("Invalid ID");
  }

  public InvalidIdServiceException(final String message)
  {
    super(message);
  }

  /**
   * Throws an InvalidIdServiceException, if the given object is null.
   *
   * @throws InvalidIdServiceException
   *           if the given object is null
   */
  @Nonnull
  public static <O> O check(@Nullable final O o) throws InvalidIdServiceException
  {
    if (o == null)
    {
      throw new InvalidIdServiceException();
    }
    return o;
  }

}
