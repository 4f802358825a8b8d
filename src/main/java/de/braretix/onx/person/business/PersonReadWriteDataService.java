/*
 * Combines the read and write data service contracts into one type and adds no members.
 */
package de.braretix.onx.person.business;

public interface PersonReadWriteDataService extends PersonReadDataService, PersonWriteDataService {

}
