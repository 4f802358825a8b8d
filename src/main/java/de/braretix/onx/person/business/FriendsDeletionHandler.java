/*
 * Marker subtype of DeletionHandler that declares no members of its own.
 */
package de.braretix.onx.person.business;

import de.braretix.onx.common.deletion.DeletionHandler;

public interface FriendsDeletionHandler extends DeletionHandler {

}
