package de.braretix.onx.common.business.configfile;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Exception class used to wrap exceptions when loading groups.conf.
 */
public class LoadConfigFileException extends RuntimeException {

  /** serialVersionUID. */
  public static final long serialVersionUID = 23L;

  /**
   * Stays null in every constructor that takes no position, so getPos returns null for those.
   */
  private final ConfFilePosition _pos;

  /**
   * Instantiates a new load config file exception.
   */
  public LoadConfigFileException() {
    // The message and cause are also left unset here.
    _pos = null;
  }

  /**
   * Instantiates a new load config file exception with the specified detail
   * message and cause.
   * 
   * @param message
   *          the detail message.
   * @param cause
   *          the cause (which is saved for later retrieval by the getCause()
   *          method)
   */
  public LoadConfigFileException(@Nonnull final String message,
      @Nullable final Throwable cause) {
    super(message, cause);
    _pos = null;
  }

  /**
   * Instantiates a new load config file exception with the specified detail
   * message.
   * 
   * @param message
   *          the detail message.
   */
  public LoadConfigFileException(@Nonnull final String message) {
    super(message);
    _pos = null;
  }

  /**
   * Instantiates a new load config file exception with the specified cause
   * and a detail message derived from the underlying exception.
   * 
   * @param cause
   *          the cause (which is saved for later retrieval by the getCause()
   *          method)
   */
  public LoadConfigFileException(@Nonnull final Throwable cause) {
    super(cause);
    _pos = null;
  }

  /**
   * Instantiates a new load config file exception with the specified
   * position and detail message.
   * 
   * @param pos
   *          the position of the error in the groups.conf file; may be null.
   * @param message
   *          the detail message.
   */
  public LoadConfigFileException(@Nullable final ConfFilePosition pos,
      @Nonnull final String message) {
    // Delegates with a null cause so the message has the same position-first format as the
    // three-argument form.
    this(pos, message, null);
  }

  /**
   * Instantiates a new load config file exception with the specified
   * position, detail message and cause.
   * 
   * @param pos
   *          the position of the error in the groups.conf file; may be null.
   * @param message
   *          the detail message.
   * @param cause
   *          the cause (which is saved for later retrieval by the getCause()
   *          method)
   */
  public LoadConfigFileException(@Nullable final ConfFilePosition pos,
      @Nonnull final String message,
      @Nullable final Throwable cause) {
    // pos may be null, so it goes through the static ConfFilePosition.toString instead of being
    // dereferenced here; the position text always comes first, then a space, then the message.
    super(ConfFilePosition.toString(pos) + " " + message, cause);
    _pos = pos;
  }

  /**
   * Instantiates a new load config file exception with the specified
   * position and cause and an error message based on the position and the
   * underlying exception's message.
   * 
   * @param pos
   *          the position of the error in the groups.conf file; may be null.
   * @param cause
   *          the cause (which is saved for later retrieval by the getCause()
   *          method)
   */
  public LoadConfigFileException(@Nullable final ConfFilePosition pos,
      @Nullable final Throwable cause) {
    // With a null cause the message is only the position text, with no trailing space; otherwise
    // the cause's message follows after one space.
    super(ConfFilePosition.toString(pos) + (cause == null
        ? ""
        : " " + cause.getMessage()), cause);
    _pos = pos;
  }

  /**
   * Returns the location of the error in the groups.conf file that caused
   * the exception to be thrown. This method may return null if no position
   * was given.
   * 
   * @return the location of the error or null.
   */
  @CheckForNull
  public ConfFilePosition getPos() {
    return _pos;
  }

}
