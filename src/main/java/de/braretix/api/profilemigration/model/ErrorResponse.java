/*
 * Immutable carrier of a single error message string, exposed through its one getter.
 */
package de.braretix.api.profilemigration.model;

public class ErrorResponse {

  private final String _errorMessage;

  public ErrorResponse(final String errorMessage) {
    _errorMessage = errorMessage;
  }

  public String getErrorMessage() {
    return _errorMessage;
  }

}
