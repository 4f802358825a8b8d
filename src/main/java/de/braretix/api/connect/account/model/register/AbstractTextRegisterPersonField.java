package de.braretix.api.connect.account.model.register;

import org.jspecify.annotations.Nullable;

/**
 * Base for text-style fields. It adds an optional maximum length and an optional preset value to
 * the shared name, label and required flag. Both may be null.
 */
public abstract class AbstractTextRegisterPersonField extends RegisterPersonField {

  private final @Nullable Integer _maxLength;
  /**
   * PasswordRegisterPersonField always passes null here.
   */
  private final @Nullable String _value;

  public AbstractTextRegisterPersonField(
      final String name,
      final String label,
      final boolean required,
      final @Nullable Integer maxLength,
      final @Nullable String value) {
    super(name, label, required);
    _maxLength = maxLength;
    _value = value;
  }

  public @Nullable Integer getMaxLength() {
    return _maxLength;
  }

  public @Nullable String getValue() {
    return _value;
  }
}
