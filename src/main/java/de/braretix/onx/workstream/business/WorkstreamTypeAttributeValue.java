/*
 * Immutable key combining a workstream message type with one attribute key and value. All three
 * values are handed to the superclass constructor.
 */
package de.braretix.onx.workstream.business;

import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.Nonnull;

public class WorkstreamTypeAttributeValue extends AbstractImmutableEqualsObject {
  private final WorkstreamMessageType _messageType;
  private final String _attributeKey;
  private final String _attributeValue;

  public WorkstreamTypeAttributeValue(@Nonnull final WorkstreamMessageType messageType,
                                      @Nonnull final String attributeKey,
                                      @Nonnull final String attributeValue) {
    super(messageType, attributeKey, attributeValue);
    _messageType = messageType;
    _attributeKey = attributeKey;
    // The superclass receives the values before this check runs, but an over-long value still
    // makes construction fail. A value of exactly 128 characters is accepted, while 129 throws
    // IllegalArgumentException.
    if (attributeValue.length() > 128) {
      throw new IllegalArgumentException("Unable to select such large values!");
    }
    _attributeValue = attributeValue;
  }

  @Nonnull
  public String getAttributeKey() {
    return _attributeKey;
  }

  @Nonnull
  public String getAttributeValue() {
    return _attributeValue;
  }

  @Nonnull
  public WorkstreamMessageType getMessageType() {
    return _messageType;
  }

}
