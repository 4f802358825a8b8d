/*
 * Kind of switcher entry; its names are the JSON type values of the two entry classes.
 */
package de.braretix.onx.appswitcher.model;

public enum JustAppType {
  CORE,
  EXTERNAL,
}
