/*
 * Joins link read and write data access into one interface.
 */
package de.braretix.onx.link.business;

public interface LinkReadWriteDataService extends LinkReadDataService, LinkWriteDataService {

}
