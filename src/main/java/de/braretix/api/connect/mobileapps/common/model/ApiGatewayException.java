/*
 * Unchecked wrapper for a Spring HTTP status error. It keeps the original exception as the cause
 * and copies its status code, so callers can read the status without unwrapping.
 */
package de.braretix.api.connect.mobileapps.common.model;

import org.springframework.http.HttpStatusCode;
import org.springframework.web.client.HttpStatusCodeException;

public class ApiGatewayException extends RuntimeException {

  private final HttpStatusCode _statusCode;

  public ApiGatewayException(final HttpStatusCodeException cause) {
    super(cause);
    _statusCode = cause.getStatusCode();
  }

  public HttpStatusCode getStatusCode() {
    return _statusCode;
  }
}
