/*
 * A named, labelled tab that holds its sections in list order. The constructor takes label before
 * sections, unlike the order in which the fields are declared.
 */
package de.braretix.api.connect.account.model.register;

import com.google.common.collect.ImmutableList;

public class RegisterPersonTab {

  private final String _name;
  private final ImmutableList<RegisterPersonSection> _sections;
  private final String _label;

  public RegisterPersonTab(
      final String name, final String label, final ImmutableList<RegisterPersonSection> sections) {
    _name = name;
    _label = label;
    _sections = sections;
  }

  public String getName() {
    return _name;
  }

  public ImmutableList<RegisterPersonSection> getSections() {
    return _sections;
  }

  public String getLabel() {
    return _label;
  }
}
