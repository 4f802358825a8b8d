/*
 * Common base for every registration form field, holding name, label and required flag. The
 * constructor takes label before required, and each subclass fixes the field kind by implementing
 * getType.
 */
package de.braretix.api.connect.account.model.register;

public abstract class RegisterPersonField {

  private final String _name;
  private final boolean _required;
  private final String _label;

  public RegisterPersonField(final String name, final String label, final boolean required) {
    _name = name;
    _label = label;
    _required = required;
  }

  public String getName() {
    return _name;
  }

  public boolean isRequired() {
    return _required;
  }

  public String getLabel() {
    return _label;
  }

  public abstract RegisterPersonFieldType getType();
}
