/*
 * Client kinds of an external app, convertible as a set to and from a comma-separated string.
 */
package de.braretix.onx.app.model;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum ExternalAppConfigClient {
  DESKTOP, MOBILE;

  public static Set<ExternalAppConfigClient> fromString(String values) {
    // Names must match exactly, with no spaces. "DESKTOP,DESKTOP" yields {DESKTOP}, while "" or
    // "DESKTOP, MOBILE" throws IllegalArgumentException from valueOf.
    return Stream.of(values.split(",")).map(ExternalAppConfigClient::valueOf).collect(Collectors.toSet());
  }

  public static String toString(Set<ExternalAppConfigClient> values) {
    return values.stream().map(Object::toString).collect(Collectors.joining(","));
  }
}
