package de.braretix.onx.container.presentation.server;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.container.business.EntityAnchorService;
import de.braretix.onx.container.business.EntityDetailsService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.presentation.shared.EntityController;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityTab;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Server side of {@link EntityController}: hands each call with the current user's authorization
 * context to the entity services, which check what the user may see and change.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityControllerImpl implements EntityController {

	@Autowired
	private SessionAuthorizationContextProvider _authorizationContextProvider;

	@Autowired
	private EntityDetailsService _entityDetailsService;

	@Autowired
	private EntityService _entityService;

	@Autowired
	private EntityAnchorService _entityAnchorService;

	/**
	 * An entity the user may only see the public data of fails with the
	 * EntityDetailsNotVisibleException of the details service, which carries that public data.
	 */
	@Override
	public @Nonnull EntityDetails getDetailsById(final EntityId entityId) throws ServiceException {
		return _entityDetailsService.getDetailsById(entityId,
				_authorizationContextProvider.getAuthorizationContextForCurrentUser());
	}

	/**
	 * An entity the user may not read in detail comes back as a placeholder; an unknown id fails.
	 */
	@Override
	public @Nonnull EntityInfo getInfoById(final EntityId entityId) throws ServiceException {
		return InvalidIdServiceException.check(_entityService.getInfoById(entityId,
				_authorizationContextProvider.getAuthorizationContextForCurrentUser()));
	}

	@Override
	public @CheckForNull EntityTab getTabForHash(final EntityId entityId, final String hash) throws ServiceException {
		return _entityAnchorService.getTabForHash(entityId, hash,
				_authorizationContextProvider.getAuthorizationContextForCurrentUser());
	}

	/**
	 * The entity service checks that the user may change the title.
	 */
	@Override
	public void updateEntityTitle(final EntityId entityId, final String title) throws ServiceException {
		_entityService.updateTitle(entityId, title, _authorizationContextProvider.getAuthorizationContextForCurrentUser());
	}
}
