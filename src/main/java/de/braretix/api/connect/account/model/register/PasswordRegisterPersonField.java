/*
 * Password field on the text base. It never takes a preset value, so getValue is always null for
 * it.
 */
package de.braretix.api.connect.account.model.register;

import org.jspecify.annotations.Nullable;

public class PasswordRegisterPersonField extends AbstractTextRegisterPersonField {

  public PasswordRegisterPersonField(
      final String name, final String label, final boolean required, final @Nullable Integer maxLength) {
    super(name, label, required, maxLength, null);
  }

  @Override
  public RegisterPersonFieldType getType() {
    return RegisterPersonFieldType.PASSWORD;
  }
}
