/*
 * Client kinds an external app is offered on, with helpers that turn a set of them into a
 * comma-separated string and back.
 */
package de.braretix.onx.ada.model;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum AdaExternalAppConfigClient {
    DESKTOP, MOBILE;

    public static Set<AdaExternalAppConfigClient> fromString(String values) {
        // Names must match exactly, with no spaces. For example, "DESKTOP,MOBILE" gives both
        // values, "DESKTOP, MOBILE" throws, and duplicate names collapse into one set entry.
        return Stream.of(values.split(",")).map(AdaExternalAppConfigClient::valueOf).collect(Collectors.toSet());
    }

    public static String toString(Set<AdaExternalAppConfigClient> values) {
        // Output order follows the given set's iteration order.
        return values.stream().map(Object::toString).collect(Collectors.joining(","));
    }
}
