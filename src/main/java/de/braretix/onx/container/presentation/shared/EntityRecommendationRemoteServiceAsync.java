/*
 * Callback-based client mirror of EntityRecommendationRemoteService, called through the proxy GWT
 * generates for it.
 */
package de.braretix.onx.container.presentation.shared;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.presentation.shared.model.EntityRecommendationPersonModel;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Async counterpart of {@link EntityRecommendationRemoteService}.
 */
@ParametersAreNonnullByDefault
public interface EntityRecommendationRemoteServiceAsync {

    /**
     * The map in the callback holds only persons whose teaser the caller may see, so it can have
     * fewer entries than personIds.
     */
    void getPersonsAndVisiblities(EntityId entityId, ImmutableSet<PersonId> personIds,
            AsyncCallback<ImmutableMap<PersonId, EntityRecommendationPersonModel>> callback);

    /**
     * The Void callback reports success only when no task creation failed.
     */
    void recommendEntityAsTask(EntityId entityId, String title, String description, ImmutableSet<PersonId> receivers,
            AsyncCallback<Void> callback);
}
