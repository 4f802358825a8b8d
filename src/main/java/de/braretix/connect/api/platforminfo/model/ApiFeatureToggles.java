/*
 * Has a single abstract method, so a lambda can implement it.
 */
package de.braretix.connect.api.platforminfo.model;

public interface ApiFeatureToggles
{
    boolean isFeatureToggle();
}
