/*
 * Empty server event that makes subscribers flush the translation cache and republish the
 * attribute configuration.
 */
package de.braretix.onx.profile.business.events;

import de.braretix.onx.common.business.events.ServerEvent;

public class ProfileAttributeConfigurationChangedEvent implements ServerEvent {
}
