package com.ellebex.toro.common.shared.model;

/** will be thrown by server when user who is not logged in is calling a service */
public class NotLoggedInException extends ServiceException
 {
  private static final long serialVersionUID=8954063943287036656L;

  /**
   * The default message is user-facing text in German.
   */
  public NotLoggedInException()
   {
    this("Sie sind nicht eingeloggt.");
   }

  public NotLoggedInException(final String message,final Throwable cause)
   {
    super(message,cause);
   }

  public NotLoggedInException(final String message)
   {
    super(message);
   }
 }
