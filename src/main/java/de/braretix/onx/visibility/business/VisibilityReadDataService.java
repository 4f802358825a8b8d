/*
 * Empty interface with no methods; implementations carry it only as a type.
 */
package de.braretix.onx.visibility.business;

public interface VisibilityReadDataService {

}
