package de.braretix.onx.person.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Deletes all data, related to a person
 */
public interface PersonDeletionHandler extends DeletionHandler {

}
