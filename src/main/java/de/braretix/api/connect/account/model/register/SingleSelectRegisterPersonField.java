/*
 * Concrete select field that passes its choices and label flag to the select base. It reports
 * SINGLE_SELECT as its type.
 */
package de.braretix.api.connect.account.model.register;

import com.google.common.collect.ImmutableList;

public class SingleSelectRegisterPersonField extends AbstractSelectRegisterPersonField {

  public SingleSelectRegisterPersonField(
      final String name,
      final String label,
      final boolean required,
      final ImmutableList<RegisterPersonChoice> choices,
      final boolean showLabel) {
    super(name, label, required, choices, showLabel);
  }

  @Override
  public RegisterPersonFieldType getType() {
    return RegisterPersonFieldType.SINGLE_SELECT;
  }
}
