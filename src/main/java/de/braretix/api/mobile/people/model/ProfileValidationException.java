/*
 * Checked exception wrapping a cause, declared by the profile update endpoint.
 */
package de.braretix.api.mobile.people.model;

public class ProfileValidationException extends Exception {

  public ProfileValidationException(final Throwable cause) {
    super(cause);
  }
}
