/*
 * GWT RPC contract for recommending an entity: the client can first ask which persons it may show
 * and whether each may see the entity, then create one task per receiver. In
 * EntityRecommendationRemoteServiceImpl both calls require the caller to have the
 * recommend-as-task action on the entity.
 */
package de.braretix.onx.container.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.presentation.shared.model.EntityRecommendationPersonModel;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Recommends entities to persons as a task.
 */
@ParametersAreNonnullByDefault
@RemoteServiceRelativePath(EntityRecommendationRemoteService.URL)
public interface EntityRecommendationRemoteService extends RemoteService {
    /**
     * Relative path the annotation binds the service to; the client proxy sends its calls there.
     */
    public static final String URL = "/entityRecommendation";

    /**
     * @return for each of the persons its teaser and whether it may see the entity
     */
    @Nonnull
    ImmutableMap<PersonId, EntityRecommendationPersonModel> getPersonsAndVisiblities(EntityId entityId,
            ImmutableSet<PersonId> personIds) throws ServiceException;

    /**
     * Creates one task per receiver, owned by the caller; a title that is blank after trimming
     * fails with a ServiceException, and an unknown entity id with an InvalidIdServiceException.
     */
    void recommendEntityAsTask(EntityId entityId, String title, String description,
            ImmutableSet<PersonId> receivers) throws ServiceException;
}
