/*
 * Translates DownstreamServiceException thrown from the three SCIM controllers into a SCIM error
 * response. Highest precedence makes Spring consult this advice before other advice beans. The
 * downstream status is collapsed to either 404 or 502, a random reference id and timestamp are
 * logged with the full exception, and only the reference and timestamp reach the client, in an
 * application/scim+json body.
 */
package de.braretix.api.scim.controller;

import com.unboundid.scim2.common.messages.ErrorResponse;

import de.braretix.onx.scim.integration.people.DownstreamServiceException;

import java.time.Instant;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice(
    assignableTypes = {
      ScimController.class,
      ScimUsersController.class,
      ScimGroupsController.class
    })
@Order(Ordered.HIGHEST_PRECEDENCE)
public class ScimDownstreamExceptionHandler {

  private static final Logger LOG = LoggerFactory.getLogger(ScimDownstreamExceptionHandler.class);

  @ExceptionHandler(DownstreamServiceException.class)
  public ResponseEntity<ErrorResponse> handleDownstreamServiceException(
      final DownstreamServiceException exception) {
    HttpStatusCode downstreamStatus = exception.getStatusCode();
    // Only a downstream 404 passes through; for example 404 gives 404, while 500, 401 or a null
    // status all give 502 Bad Gateway.
    var responseStatus =
        (downstreamStatus != null && downstreamStatus.value() == HttpStatus.NOT_FOUND.value())
            ? HttpStatus.NOT_FOUND
            : HttpStatus.BAD_GATEWAY;

    // The reference id ties the client-visible detail to the server log entry.
    UUID referenceId = UUID.randomUUID();
    Instant timestamp = Instant.now();

    LOG.error(
        "Downstream service {} failed ({}), responding with {}: {}",
        exception.getServiceName(),
        referenceId,
        responseStatus,
        exception.getMessage(),
        exception);

    ErrorResponse error = new ErrorResponse(responseStatus.value());
    error.setDetail(
        String.format(
            "The request could not be completed because a downstream service failed."
                + " Reference: %s (%s)",
            referenceId, timestamp));

    // The content type is set explicitly so clients receive the SCIM media type rather than plain
    // JSON.
    return ResponseEntity.status(responseStatus)
        .contentType(MediaType.parseMediaType("application/scim+json"))
        .body(error);
  }
}
