/*
 * Ways to open an external app's URL; the service turns IFRAME and SAME_TAB into flags.
 */
package de.braretix.onx.app.model;

public enum OpenUrlIn {
  IFRAME,
  NEW_TAB,
  SAME_TAB
}
