/*
 * Immutable envelope pairing a SUCCESS or ERROR status with an optional payload of any type, which
 * may be null.
 */
package de.braretix.api.connect.common.model;

import org.jspecify.annotations.Nullable;

public class Response {

  private final ResponseStatus _status;

  private final @Nullable Object _data;

  public Response(final ResponseStatus status, final @Nullable Object data) {
    _status = status;
    _data = data;
  }

  public ResponseStatus getStatus() {
    return _status;
  }

  public @Nullable Object getData() {
    return _data;
  }

}
