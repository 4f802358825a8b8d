package de.braretix.onx.scim.integration.people;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestClientResponseException;

/** Executes calls to downstream microservices with uniform error handling. */
public final class DownstreamServiceCalls {

  /**
   * Static helper only; never instantiated.
   */
  private DownstreamServiceCalls() {}

  /**
   * Runs the given call against the downstream microservice and translates failures into a {@link
   * DownstreamServiceException}, logging the incident.
   *
   * @param log the facade logger of the calling class
   * @param serviceName the fixed, identifiable name of the downstream service, e.g. "People"
   * @param operation what is being done, e.g. "create group 1234"
   * @param call the call to execute
   * @throws DownstreamServiceException if the call fails or does not return a result
   */
  public static <T> T execute(
      final Logger log,
      final String serviceName,
      final String operation,
      final Supplier<T> call) {
    // Only Spring RestClient failures are translated; any other runtime exception from the call
    // propagates unchanged.
    try {
      final T result = call.get();
      // A null body counts as a failure. This exception is thrown inside the try but is not
      // logged, because neither catch matches it.
      if (result == null) {
        throw new DownstreamServiceException(
            serviceName,
            operation,
            null,
            new IllegalStateException(serviceName + " did not return a result for: " + operation));
      }
      return result;
    } catch (final RestClientResponseException e) {
      log.error(
          "Request to {} failed: {} - status: {} - response body: {}",
          serviceName,
          operation,
          e.getStatusCode(),
          e.getResponseBodyAsString(),
          e);
      throw new DownstreamServiceException(serviceName, operation, e.getStatusCode(), e);
    } catch (final RestClientException e) {
      log.error(
          "Request to {} failed: {} - service could not be reached", serviceName, operation, e);
      // No HTTP response exists here, so the status stays null.
      throw new DownstreamServiceException(serviceName, operation, null, e);
    }
  }
}
