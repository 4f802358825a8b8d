/*
 * Root of the registration form description: the ordered list of tabs, each holding sections of
 * fields.
 */
package de.braretix.api.connect.account.model.register;

import com.google.common.collect.ImmutableList;

public class RegistrationFields {

  private final ImmutableList<RegisterPersonTab> _tabs;

  public RegistrationFields(final ImmutableList<RegisterPersonTab> tabs) {
    _tabs = tabs;
  }

  public ImmutableList<RegisterPersonTab> getTabs() {
    return _tabs;
  }
}
