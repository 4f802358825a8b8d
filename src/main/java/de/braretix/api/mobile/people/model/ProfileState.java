/*
 * Lifecycle states a profile can be in, as reported by Profile.getState.
 */
package de.braretix.api.mobile.people.model;

public enum ProfileState {
  ACTIVE,
  BLOCKED,
  DEACTIVATED,
  DEACTIVATED_BLOCKED,
  DELETED
}
