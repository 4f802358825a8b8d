/*
 * Marker type tying person data to the shared deletion handler contract.
 */
package de.braretix.onx.person.business;

import de.braretix.onx.common.deletion.DeletionHandler;

public interface PersonTenantDeletionHandler extends DeletionHandler{

}
