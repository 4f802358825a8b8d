/*
 * Email field built on the text base, with optional maximum length and preset value passed through
 * unchanged. getType reports EMAIL.
 */
package de.braretix.api.connect.account.model.register;

import org.jspecify.annotations.Nullable;

public class EmailRegisterPersonField extends AbstractTextRegisterPersonField {

  public EmailRegisterPersonField(
      final String name,
      final String label,
      final boolean required,
      final @Nullable Integer maxLength,
      final @Nullable String value) {
    super(name, label, required, maxLength, value);
  }

  @Override
  public RegisterPersonFieldType getType() {
    return RegisterPersonFieldType.EMAIL;
  }
}
