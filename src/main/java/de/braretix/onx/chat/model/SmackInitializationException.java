/*
 * Checked exception that carries a message and its underlying cause.
 */
package de.braretix.onx.chat.model;

public class SmackInitializationException extends Exception {

  public SmackInitializationException(String message, Throwable cause) {
    super(message, cause);
  }

}
