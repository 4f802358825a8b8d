/*
 * Holds the two people-feature switches read from the gateway configuration. Jackson builds it
 * through the annotated constructor, and the controller copies both flags into MobileAppsSettings.
 */
package de.braretix.connect.api.mobileapps.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Unknown JSON properties are ignored, so extra fields from the gateway do not stop parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@ParametersAreNonnullByDefault
public class PeopleApiConfig {

    private final boolean _absenceEnabled;
    private final boolean _birthdayListEnabled;

    /**
     * Each parameter is bound to the JSON property named in its annotation.
     */
    public PeopleApiConfig(
            @JsonProperty("absenceEnabled") final boolean absenceEnabled,
            @JsonProperty("birthdayListEnabled") final boolean birthdayListEnabled) {
        _absenceEnabled = absenceEnabled;
        _birthdayListEnabled = birthdayListEnabled;
    }

    public boolean isAbsenceEnabled() {
        return _absenceEnabled;
    }

    public boolean isBirthdayListEnabled() {
        return _birthdayListEnabled;
    }
}
