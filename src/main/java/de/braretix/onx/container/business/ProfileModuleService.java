package de.braretix.onx.container.business;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.person.shared.server.model.ProfileItem;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Manages different module types that are attached to profiles.
 *
 *
 */
@ParametersAreNonnullByDefault
public interface ProfileModuleService {

	/**
	 * Returns the module instance for the context's current user and the given profile item and component type.
	 */
	@CheckForNull
	ModuleData getModule(SearchAuthorizationCheckContext currentUserContext, ProfileItem profileItem, ComponentType componentType)
			throws InvalidIDException;

	/**
	 * Create a profile module for the given profile item (and the context's current user if the given ComponentType is
	 * {@link ComponentType#MYCONTENTS}}).
	 *
	 * Clients must ensure to commit the transaction.
	 *
	 * @param componentType
	 * @param profileItem
	 * @param eventCollector
	 */
	void create(ComponentType componentType, ProfileItem profileItem, ServerEventCollector eventCollector);

}
