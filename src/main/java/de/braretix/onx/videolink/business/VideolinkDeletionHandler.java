package de.braretix.onx.videolink.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Gives videolink deletion its own type distinct from other DeletionHandlers.
 */
public interface VideolinkDeletionHandler extends DeletionHandler {

    // we have no base implementation here at the moment, but we need a marker interface anyway

}
