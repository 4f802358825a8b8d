/*
 * Unchecked exception carrying the ErrorCode that DeepLConnectorImpl picks from the HTTP status of
 * a failed DeepL call; the code's name also serves as the message.
 */
package de.braretix.onx.translation.business.impl;

public class DeepLException extends RuntimeException
{
  private ErrorCode _errorCode;

  public enum ErrorCode
  {
    CLIENT_ERROR,
    AUTHORIZATION_FAILED,
    PAYLOAD_TOO_LARGE,
    TOO_MANY_REQUESTS,
    QUOTA_EXCEEDED,
    DEEPL_UNAVAILABLE,
    DEEPL_INTERNAL_ERROR,
    UNKNOWN_ERROR
  }

  public DeepLException(final ErrorCode errorCode)
  {
    super(errorCode.name());
    _errorCode = errorCode;
  }

  public ErrorCode getErrorCode()
  {
    return _errorCode;
  }
}
