/*
 * Immutable error value made of a code, an optional message and optional data. Both strings are
 * HTML-escaped once at construction, so the getters and toString always give escaped text.
 */
package de.braretix.api.connect.common.model;

import com.google.common.base.MoreObjects;

import org.jspecify.annotations.Nullable;
import org.springframework.web.util.HtmlUtils;

public class Error {

  private final ErrorCode _code;

  private final @Nullable String _message;

  private final @Nullable String _data;

  public Error(final ErrorCode code, final @Nullable String message) {
    this(code, message, null);
  }

  public Error(final ErrorCode code, final @Nullable String message, final @Nullable String data) {
    _code = code;
    // Escaping happens only here, so a message such as a<b is stored as a&lt;b and is not escaped
    // again when read; a null message or data stays null instead of failing.
    _message = message != null ? HtmlUtils.htmlEscape(message) : null;
    _data = data != null ? HtmlUtils.htmlEscape(data) : null;
  }

  public ErrorCode getCode() {
    return _code;
  }

  public @Nullable String getMessage() {
    return _message;
  }

  public @Nullable String getData() {
    return _data;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("message", _message)
        .add("code", _code)
        .add("data", _data)
        .toString();
  }

}
