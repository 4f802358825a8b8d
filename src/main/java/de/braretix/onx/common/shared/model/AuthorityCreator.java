/*
 * A Creator fixed to Authority results; it adds no members of its own.
 */
package de.braretix.onx.common.shared.model;

public interface AuthorityCreator extends Creator<Authority> {
}
