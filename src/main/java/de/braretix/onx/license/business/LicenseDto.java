/*
 * Pairs a license problem with its text in two final fields, which Jackson writes under the keys
 * "problem" and "description" even though they are private and have no getters.
 */
package de.braretix.onx.license.business;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.license.shared.model.LicenseProblem;

/**
 * Data holder for a license problem and its description, serialized to JSON.
 */
public class LicenseDto {

  @JsonProperty("problem")
  private final LicenseProblem _problem;

  @JsonProperty("description")
  private final String _description;

  /**
   * Stores both arguments as given, without rejecting null.
   */
  public LicenseDto(final LicenseProblem problem, final String description) {
    _problem = problem;
    _description = description;
  }

  @Override
  public String toString() {
    // Prints the class's simple name with both fields, such as LicenseDto{problem=...,
    // description=...}.
    return MoreObjects.toStringHelper(getClass())
        .add("problem", _problem)
        .add("description", _description)
        .toString();
  }
}
