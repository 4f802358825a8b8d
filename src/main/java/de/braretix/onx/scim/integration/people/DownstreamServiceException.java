package de.braretix.onx.scim.integration.people;

import org.jspecify.annotations.Nullable;
import org.springframework.http.HttpStatusCode;

/** A downstream microservice could not be reached or did not accept the request. */
public class DownstreamServiceException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  /**
   * Kept separately from the message so callers can map the failure without parsing text.
   */
  private final String _serviceName;
  private final String _operation;
  private final @Nullable HttpStatusCode _statusCode;

  /**
   * @param serviceName the fixed, identifiable name of the downstream service, e.g. "People"
   * @param operation what was attempted, e.g. "create group 1234"
   * @param statusCode the HTTP status returned by the service, or {@code null} if it was not
   *     reachable at all
   * @param cause the underlying exception
   */
  public DownstreamServiceException(
      final String serviceName,
      final String operation,
      final @Nullable HttpStatusCode statusCode,
      final Throwable cause) {
    // The message has to be built in a static helper because super must be the first statement.
    super(buildMessage(serviceName, operation, statusCode), cause);
    _serviceName = serviceName;
    _operation = operation;
    _statusCode = statusCode;
  }

  private static String buildMessage(
      final String serviceName,
      final String operation,
      final @Nullable HttpStatusCode statusCode) {
    // A null status selects the "could not be reached" wording; otherwise the status is included,
    // e.g. "... downstream responded with status 404 NOT_FOUND".
    return statusCode != null
        ? String.format(
            "Request to %s failed: %s - downstream responded with status %s",
            serviceName, operation, statusCode)
        : String.format("Request to %s failed: %s - service could not be reached", serviceName, operation);
  }

  public String getServiceName() {
    return _serviceName;
  }

  public String getOperation() {
    return _operation;
  }

  public @Nullable HttpStatusCode getStatusCode() {
    return _statusCode;
  }
}
