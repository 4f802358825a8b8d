/*
 * Enumerates API error kinds, each pairing an application-level numeric code with the HTTP status
 * to answer with. Numbers are grouped in tens by family, for example 110 to 114 all answer 403
 * FORBIDDEN. Because several kinds share one HTTP status, the status alone cannot identify the
 * kind.
 */
package de.braretix.api.connect.common.model;

import org.springframework.http.HttpStatus;

public enum ErrorCode {
  /**
   * Codes 100 and 101 both answer 401, so a client can tell an expired token from other
   * unauthorized cases only by the numeric code.
   */
  UNAUTHORIZED(100, HttpStatus.UNAUTHORIZED),
  TOKEN_EXPIRED(101, HttpStatus.UNAUTHORIZED),
  FORBIDDEN(110, HttpStatus.FORBIDDEN),
  ACCOUNT_INACTIVE(111, HttpStatus.FORBIDDEN),
  ACCOUNT_BLOCKED(112, HttpStatus.FORBIDDEN),
  ACCOUNT_ACTIVATED_OR_INEXISTENT(113, HttpStatus.FORBIDDEN),
  ACCOUNT_INEXISTENT(114, HttpStatus.FORBIDDEN),
  NOT_FOUND(120, HttpStatus.NOT_FOUND),
  WRONG_FORMAT(130, HttpStatus.NOT_ACCEPTABLE),
  PASSWORD_INSECURE(131, HttpStatus.NOT_ACCEPTABLE),
  EXPIRED(131, HttpStatus.NOT_ACCEPTABLE),
  TOO_MANY_REQUESTS(140, HttpStatus.TOO_MANY_REQUESTS),
  INTERNAL_SERVER_ERROR(150, HttpStatus.INTERNAL_SERVER_ERROR),
  SERVICE_UNAVAILABLE(160, HttpStatus.SERVICE_UNAVAILABLE),
  UNPROCESSABLE_ENTITY(170, HttpStatus.UNPROCESSABLE_ENTITY),
  MISSING_PARAMETER(180, HttpStatus.BAD_REQUEST),
  VALUE_TOO_LARGE(190, HttpStatus.NOT_ACCEPTABLE),
  VALUE_EMPTY(191, HttpStatus.NOT_ACCEPTABLE),
  NOT_IMPLEMENTED(200, HttpStatus.NOT_IMPLEMENTED),
  /**
   * Upload and multipart failures answer 500, like INTERNAL_SERVER_ERROR, but keep their own
   * numeric codes 210 and 250.
   */
  FILE_UPLOAD_FAILED(210, HttpStatus.INTERNAL_SERVER_ERROR),
  INVALID_DATA(220, HttpStatus.BAD_REQUEST),
  WRONG_PASSWORD(221, HttpStatus.BAD_REQUEST),
  VALIDATION_ERROR(222, HttpStatus.BAD_REQUEST),
  SERVICE_EXCEPTION(230, HttpStatus.BAD_REQUEST),
  CONFLICT(240, HttpStatus.CONFLICT),
  ENTITY_HAS_CHILDREN(241, HttpStatus.CONFLICT),
  MULTIPART_EXCEPTION(250, HttpStatus.INTERNAL_SERVER_ERROR),
  LOCKED(260, HttpStatus.LOCKED);

  /**
   * Application code returned by getCode; it is separate from the HTTP status, e.g. 100 for
   * UNAUTHORIZED against HTTP 401.
   */
  private final int _code;

  private final HttpStatus _httpStatusCode;

  ErrorCode(final int code, final HttpStatus httpStatusCode) {
    _code = code;
    _httpStatusCode = httpStatusCode;
  }

  public int getCode() {
    return _code;
  }

  public HttpStatus getHttpStatusCode() {
    return _httpStatusCode;
  }

}
