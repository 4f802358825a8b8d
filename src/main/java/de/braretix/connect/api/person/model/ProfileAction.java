/*
 * Actions on a profile's contact relation, exposed through the shared Action type.
 */
package de.braretix.connect.api.person.model;

import de.braretix.connect.api.common.model.Action;

public enum ProfileAction
        implements Action {
  ADD_CONTACT, REMOVE_CONTACT, WITHDRAW_CONTACT_REQUEST, ACCEPT_CONTACT_REQUEST, DENY_CONTACT_REQUEST;

  /**
   * Returns the constant's own name, so ADD_CONTACT gives "ADD_CONTACT".
   */
  @Override
  public String getName() {
    return this.name();
  }

}
