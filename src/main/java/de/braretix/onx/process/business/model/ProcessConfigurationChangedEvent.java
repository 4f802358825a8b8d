/*
 * A singleton server event that carries no data; its sole constant is INSTANCE.
 */
package de.braretix.onx.process.business.model;

import de.braretix.onx.common.business.events.ServerEvent;

public enum ProcessConfigurationChangedEvent implements ServerEvent {

    INSTANCE

}
