/*
 * Per-component-type handler behind profile modules: one method reads module data for a viewer and
 * a profile item, the other creates the module for a profile item.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.person.shared.server.model.ProfileItem;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A module handler for a {@link ProfileModule}s of a concrete type.
 */
public interface ProfileModuleHandler {

	/**
	 * May return null, and resolving IDs for the viewer's context may throw InvalidIDException.
	 */
	@CheckForNull
	ModuleData getModuleData(@Nonnull SearchAuthorizationCheckContext currentUserContext, @Nonnull ProfileItem profileItem,
			@Nonnull ComponentType componentType) throws InvalidIDException;

	/**
	 * Returns nothing and throws no checked exception; the event collector is passed in alongside
	 * the profile item and component type.
	 */
	void create(@Nonnull ProfileItem profileItem, @Nonnull ComponentType componentType, ServerEventCollector eventCollector);

}
