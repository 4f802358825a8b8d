/*
 * Stateless singleton server event; its one constant is the only instance ever published.
 */
package de.braretix.onx.appswitcher.model;

import de.braretix.onx.common.business.events.ServerEvent;

public enum AppConfigChangedEvent implements ServerEvent
{
    INSTANCE
}
