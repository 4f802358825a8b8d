/*
 * Date field with only the shared name, label and required flag. getType reports DATE.
 */
package de.braretix.api.connect.account.model.register;

public class DateRegisterPersonField extends RegisterPersonField {

  public DateRegisterPersonField(
      final String name, final String label, final boolean required) {
    super(name, label, required);
  }

  @Override
  public RegisterPersonFieldType getType() {
    return RegisterPersonFieldType.DATE;
  }
}
