/*
 * Extends the entity service with methods that tests call directly: saving privacy selections for
 * an entity, and invoking the handlers for drive-document updates and profile changes with a given
 * event.
 */
package de.braretix.onx.container.business;

import com.google.common.annotations.VisibleForTesting;

import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.container.business.events.DriveDocumentUpdatedEvent;
import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.person.business.events.ProfileChangedEvent;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface TestEntityService extends EntityService {

	/**
	 * Saves the given selected authorities for the entity; the supplied event collector is passed
	 * along with them.
	 */
	@VisibleForTesting
	public void savePrivacySelectedAuthorities(EntityId entityId, List<DBPrivacySelection> selectedAuthorities,
			final ServerEventCollector eventCollector);

	// test profile/drive events
	@VisibleForTesting
	public void onDocumentUpdated(DriveDocumentUpdatedEvent event);

	/**
	 * Lets a test deliver a profile change straight to the service's handler.
	 */
	@VisibleForTesting
	public void onProfileChanged(ProfileChangedEvent event);

}
