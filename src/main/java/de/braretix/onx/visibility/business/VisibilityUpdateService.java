/*
 * Contract with one no-argument operation that updates all visibilities.
 */
package de.braretix.onx.visibility.business;

public interface VisibilityUpdateService {

    void updateAll();
}
