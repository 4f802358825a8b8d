/*
 * Visibility level of a release-data input; isVisibleOption is true for VISIBLE and MANDATORY.
 */
package de.braretix.onx.container.shared.model;

public enum EntityVersionReleaseDataOption {
  NOT_VISIBLE,
  VISIBLE,
  MANDATORY;

  public boolean isVisibleOption() {
    return this != NOT_VISIBLE;
  }
}
