/*
 * Single-constant enum, so its one instance serves as a server event.
 */
package com.ellebex.toro.server.business.event;

import de.braretix.onx.common.business.events.ServerEvent;

public enum FlushCacheEvent implements ServerEvent {
	INSTANCE
}
