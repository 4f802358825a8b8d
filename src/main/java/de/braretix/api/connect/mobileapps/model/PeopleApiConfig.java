/*
 * Immutable set of three feature flags that Jackson reads from a JSON response through the
 * annotated constructor.
 */
package de.braretix.api.connect.mobileapps.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON fields are skipped, so extra keys in the response do not fail deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PeopleApiConfig {

    private final boolean _isAbsenceNoteEnabled;
    private final boolean _isAbsenceStatusEnabled;
    private final boolean _isBirthdayListEnabled;

    /**
     * The parameters are primitive booleans, so with default Jackson settings a missing key binds
     * as false rather than null.
     */
    public PeopleApiConfig(
            @JsonProperty("isAbsenceNoteEnabled") final boolean isAbsenceNoteEnabled,
            @JsonProperty("isAbsenceStatusEnabled") final boolean isAbsenceStatusEnabled,
            @JsonProperty("isBirthdayListEnabled") final boolean isBirthdayListEnabled) {
        _isAbsenceNoteEnabled = isAbsenceNoteEnabled;
        _isAbsenceStatusEnabled = isAbsenceStatusEnabled;
        _isBirthdayListEnabled = isBirthdayListEnabled;
    }


    public boolean isAbsenceNoteEnabled() {
        return _isAbsenceNoteEnabled;
    }

    public boolean isAbsenceStatusEnabled() {
        return _isAbsenceStatusEnabled;
    }

    public boolean isBirthdayListEnabled() {
        return _isBirthdayListEnabled;
    }
}
