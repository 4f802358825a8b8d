package de.braretix.onx.common.shared.model;

import java.io.Serializable;

/**
 * Common type of all typed identifiers (long, string and UUID based). Ids are value objects: they implement equals
 * and hashCode by value and can be serialized.
 */
public interface Id extends Serializable {

}
