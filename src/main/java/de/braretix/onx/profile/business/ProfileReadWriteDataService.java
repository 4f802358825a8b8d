/*
 * Joins the read and write data contracts into one type and adds no members of its own.
 */
package de.braretix.onx.profile.business;

public interface ProfileReadWriteDataService extends ProfileReadDataService, ProfileWriteDataService {

}
