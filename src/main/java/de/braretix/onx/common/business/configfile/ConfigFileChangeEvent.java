/*
 * Single-instance server event with no data, so each publication posts the same value.
 */
package de.braretix.onx.common.business.configfile;

import de.braretix.onx.common.business.events.ServerEvent;

public enum ConfigFileChangeEvent implements ServerEvent {

	INSTANCE;

}
