/*
 * Static helpers that build bodiless Spring responses with a fixed status, plus one that picks
 * between 200 and 404 depending on whether data is present.
 */
package de.braretix.api.mobile.common.utils;

import java.util.Optional;

import org.jspecify.annotations.Nullable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public final class Responses {

  /**
   * Wraps the value in an Optional so ResponseEntity.of yields 200 with the value as body, or 404
   * with no body when data is null.
   */
  public static <T> ResponseEntity<T> okOrNotFound(final @Nullable T data) {
    return ResponseEntity.of(Optional.ofNullable(data));
  }

  public static <T> ResponseEntity<T> ok() {
    return new ResponseEntity<>(HttpStatus.OK);
  }

  public static <T> ResponseEntity<T> badRequest() {
    return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
  }

  public static <T> ResponseEntity<T> notFound() {
    return new ResponseEntity<>(HttpStatus.NOT_FOUND);
  }

  public static <T> ResponseEntity<T> internalServerError() {
    return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
  }
}
