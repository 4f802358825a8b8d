/*
 * Three plain version kinds, major, minor and draft, without behavior.
 */
package de.braretix.onx.container.shared.model;

public enum EntityVersionType {
  MAJOR,
  MINOR,
  DRAFT;

}
