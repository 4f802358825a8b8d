package de.braretix.onx.container.presentation.server;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.presentation.shared.EntityVersionRemoteService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.multiwiki.business.MultiWikiService;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Server side of {@link EntityVersionRemoteService}: lists the versions of an entity and compares
 * the content of two of them, the multi wiki version each entity version points to.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityVersionRemoteServiceImpl implements EntityVersionRemoteService {

	@Autowired
	private SessionAuthorizationContextProvider _authorizationContextProvider;

	@Autowired
	private EntityService _entityService;

	@Autowired
	private EntityVersionService _entityVersionService;

	@Autowired
	private EntityConfigService _entityConfigService;

	@Autowired
	private MultiWikiService _multiWikiService;

	/**
	 * The version service checks that the caller may read the entity and lists the unpublished
	 * versions only to callers who may read its private data.
	 */
	@Override
	public @Nonnull ImmutableList<EntityVersionClientModel> getVersions(final EntityId entityId)
			throws ServiceException {
		final ImmutableList.Builder<EntityVersionClientModel> result = ImmutableList.builder();
		for (final EntityVersion version : _entityVersionService.getEntityVersions(entityId, 0, Integer.MAX_VALUE,
				_authorizationContextProvider.getAuthorizationContextForCurrentUser())) {
			result.add(new EntityVersionClientModel(version));
		}
		return result.build();
	}

	/**
	 * Both versions must belong to one entity and be among the versions the caller may see. Only
	 * the sections the caller may read are compared. Versions without content on either side have
	 * no differences.
	 */
	@Override
	public @Nonnull String compareVersions(final EntityVersionId oldVersion, final EntityVersionId newVersion)
			throws ServiceException {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		final EntityVersion oldEntityVersion = _entityVersionService.getVersionByIdNonNull(oldVersion);
		final EntityVersion newEntityVersion = _entityVersionService.getVersionByIdNonNull(newVersion);
		final EntityId entityId = newEntityVersion.getEntityId();
		if (!entityId.equals(oldEntityVersion.getEntityId())) {
			throw new InvalidIdServiceException(
					"The versions " + oldVersion + " and " + newVersion + " belong to different entities");
		}
		final DBEntity entity = InvalidIdServiceException.check(_entityService.getById(entityId));
		auth.check(entityId, StaticEntityAction.ENTITY_READ_DETAILS);
		final ImmutableSet<EntityStatus> published = _entityConfigService.getPublishedEntityStatus(entity.getType());
		if (!published.contains(oldEntityVersion.getStatus()) || !published.contains(newEntityVersion.getStatus())) {
			auth.check(entityId, StaticEntityAction.ENTITY_READ_PRIVATE);
		}

		final ImmutableMap<EntityVersionId, MultiWikiVersionId> wikiVersions =
				_entityVersionService.getMultiWikiVersionsForEntityVersions(ImmutableSet.of(oldVersion, newVersion));
		final String diff = _multiWikiService.getCompareData(auth, wikiVersions.get(oldVersion),
				wikiVersions.get(newVersion));
		return diff != null ? diff : "";
	}
}
