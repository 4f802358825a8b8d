package de.braretix.api.connect.common.model;

import de.braretix.onx.common.shared.model.Reason;

import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Only message is escaped by the superclass. Field and reasons are stored exactly as given.
 */
public final class ErrorWithFieldAndReasons extends Error {

  private final String _field;

  private final List<? extends Reason> _reasons;

  /**
   * Constructor for an error with a field and associated reasons.
   * 
   * @param code
   *          - code of the error
   * @param message
   *          - more in depth description of the error
   * @param field
   *          - field which has an error in it
   * @param reasons
   *          - collection of reasons for this error to occur
   */
  public ErrorWithFieldAndReasons(final ErrorCode code, final @Nullable String message, final String field,
      final List<? extends Reason> reasons) {
    super(code, message);
    _field = field;
    // The list is kept as passed in, not copied.
    _reasons = reasons;
  }

  public String getField() {
    return _field;
  }

  public List<? extends Reason> getReasons() {
    return _reasons;
  }

}
