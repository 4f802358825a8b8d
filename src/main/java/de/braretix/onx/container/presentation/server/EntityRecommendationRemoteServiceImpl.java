package de.braretix.onx.container.presentation.server;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.presentation.shared.EntityRecommendationRemoteService;
import de.braretix.onx.container.presentation.shared.model.EntityRecommendationPersonModel;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.tasks.business.TaskService;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Server side of {@link EntityRecommendationRemoteService}: recommends an entity to persons as a
 * task each, with a link to the entity attached, so that assigning it notifies them of the
 * recommendation.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityRecommendationRemoteServiceImpl implements EntityRecommendationRemoteService {

	@Autowired
	private SessionAuthorizationContextProvider _authorizationContextProvider;

	@Autowired
	private AuthorizationContextProvider _userAuthorizationContextProvider;

	@Autowired
	private EntityService _entityService;

	@Autowired
	private ProfileTeaserService _profileTeaserService;

	@Autowired
	private TaskService _taskService;

	@Autowired
	private InternalLinkService _internalLinkService;

	/**
	 * Persons whose teaser the caller may not see are left out. Whether a person may see the entity
	 * is checked in that person's own authorization context.
	 */
	@Override
	public @Nonnull ImmutableMap<PersonId, EntityRecommendationPersonModel> getPersonsAndVisiblities(
			final EntityId entityId, final ImmutableSet<PersonId> personIds) throws ServiceException {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		auth.check(entityId, StaticEntityAction.ENTITY_RECOMMEND_AS_TASK);
		final ImmutableMap.Builder<PersonId, EntityRecommendationPersonModel> result = ImmutableMap.builder();
		for (final Map.Entry<PersonId, PersonTeaserModel> teaser : _profileTeaserService
				.getPersonTeasersByIds(personIds, auth).entrySet()) {
			final boolean entityVisible = _userAuthorizationContextProvider
					.getAuthorizationContextForUser(teaser.getKey())
					.may(entityId, StaticEntityAction.ENTITY_READ_DETAILS);
			result.put(teaser.getKey(), new EntityRecommendationPersonModel(teaser.getValue(), entityVisible));
		}
		return result.build();
	}

	/**
	 * One task per receiver, owned by the caller and assigned to the receiver, named by the title,
	 * with the entity attached by its name and link.
	 */
	@Override
	public void recommendEntityAsTask(final EntityId entityId, final String title, final String description,
			final ImmutableSet<PersonId> receivers) throws ServiceException {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		final DBEntity entity = InvalidIdServiceException.check(_entityService.getById(entityId));
		auth.check(new EntityItem(entity), StaticEntityAction.ENTITY_RECOMMEND_AS_TASK);
		if (title.trim().isEmpty()) {
			throw new ServiceException("A recommendation task needs a title");
		}
		final String entityLink = _internalLinkService.getEntityUrl(entityId, InternalLinkService.LinkType.FRAGMENT);
		for (final PersonId receiver : receivers) {
			_taskService.createRecommendationTask(auth.getUserId(), receiver, title.trim(), description, null,
					entity.getName(), entityLink);
		}
	}
}
