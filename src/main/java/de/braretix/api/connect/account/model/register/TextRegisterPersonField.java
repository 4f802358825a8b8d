/*
 * Plain text field whose optional maximum length and preset value pass unchanged to the text base.
 * getType reports TEXT.
 */
package de.braretix.api.connect.account.model.register;

import org.jspecify.annotations.Nullable;

public class TextRegisterPersonField extends AbstractTextRegisterPersonField {

  public TextRegisterPersonField(
      final String name,
      final String label,
      final boolean required,
      final @Nullable Integer maxLength,
      final @Nullable String value) {
    super(name, label, required, maxLength, value);
  }

  @Override
  public RegisterPersonFieldType getType() {
    return RegisterPersonFieldType.TEXT;
  }
}
