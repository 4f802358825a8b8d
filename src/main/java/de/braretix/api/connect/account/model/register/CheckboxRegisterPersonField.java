/*
 * Checkbox field that carries an html flag, stored as given, besides the shared name, label and
 * required flag. getType reports CHECKBOX.
 */
package de.braretix.api.connect.account.model.register;

public class CheckboxRegisterPersonField extends RegisterPersonField {

  private final boolean _html;

  public CheckboxRegisterPersonField(
      final String name, final String label, final boolean required, final boolean html) {
    super(name, label, required);
    _html = html;
  }

  @Override
  public RegisterPersonFieldType getType() {
    return RegisterPersonFieldType.CHECKBOX;
  }

  public boolean isHtml() {
    return _html;
  }
}
