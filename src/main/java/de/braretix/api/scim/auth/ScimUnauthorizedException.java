/*
 * Unchecked exception signalling that a SCIM caller could not be authorized.
 */
package de.braretix.api.scim.auth;

public class ScimUnauthorizedException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public ScimUnauthorizedException(final String message) {
    super(message);
  }
}
