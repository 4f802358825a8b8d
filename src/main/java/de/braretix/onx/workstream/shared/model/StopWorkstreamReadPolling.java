package de.braretix.onx.workstream.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;

/**
 * This exception signals that the workstream read polling should be stopped.
 */
public class StopWorkstreamReadPolling extends ServiceException {

	/**
	 * Keep this value fixed unless the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;

}
