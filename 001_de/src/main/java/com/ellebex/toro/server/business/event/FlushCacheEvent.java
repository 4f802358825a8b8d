package com.ellebex.toro.server.business.event;

import de.braretix.onx.common.business.events.ServerEvent;

/**
 * Issues a cache flush
 */
public enum FlushCacheEvent implements ServerEvent {
	/**
	 * The event carries no state, so this one constant stands for every flush.
	 */
	INSTANCE;
}
