/*
 * Contact state between two profiles: connected, a request pending, or none.
 */
package de.braretix.connect.api.person.model;

public enum ContactStatus {
  CONTACT,
  HAS_CONTACT_REQUEST,
  SENT_CONTACT_REQUEST,
  NONE
}
