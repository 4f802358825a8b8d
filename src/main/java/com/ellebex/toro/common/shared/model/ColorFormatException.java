/*
 * An unchecked exception thrown by Color's string constructor. It wraps the
 * IndexOutOfBoundsException or NumberFormatException that reported a too-short or non-hex input.
 */
package com.ellebex.toro.common.shared.model;

public class ColorFormatException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public ColorFormatException()
  {
    super();
  }

  public ColorFormatException(final String message)
  {
    super(message);
  }

  public ColorFormatException(final Throwable cause)
  {
    super(cause);
  }

  public ColorFormatException(final String message, final Throwable cause)
  {
    super(message, cause);
  }

}
