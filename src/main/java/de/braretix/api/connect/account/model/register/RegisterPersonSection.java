/*
 * A named, labelled group of fields within a registration tab. The field list keeps the order in
 * which it was passed in.
 */
package de.braretix.api.connect.account.model.register;

import com.google.common.collect.ImmutableList;

public class RegisterPersonSection {

  private final String _name;
  private final String _label;
  private final ImmutableList<RegisterPersonField> _fields;

  public RegisterPersonSection(
      final String name, final String label, final ImmutableList<RegisterPersonField> fields) {
    _name = name;
    _label = label;
    _fields = fields;
  }

  public String getName() {
    return _name;
  }

  public ImmutableList<RegisterPersonField> getFields() {
    return _fields;
  }

  public String getLabel() {
    return _label;
  }
}
