/*
 * Declares a publish operation that takes no arguments, plus a boolean readiness query.
 */
package de.braretix.onx.profile.business;

public interface ProfileAttributesConfigPublisher {

    void publishDynamicAttributeConfiguration();

    boolean ready();

}
