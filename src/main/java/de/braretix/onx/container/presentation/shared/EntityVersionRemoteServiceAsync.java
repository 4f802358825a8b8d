/*
 * Non-blocking client mirror of EntityVersionRemoteService; each result arrives in the trailing
 * callback.
 */
package de.braretix.onx.container.presentation.shared;

import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityVersionId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Async counterpart of {@link EntityVersionRemoteService}.
 */
@ParametersAreNonnullByDefault
public interface EntityVersionRemoteServiceAsync {

    void getVersions(EntityId entityId, AsyncCallback<ImmutableList<EntityVersionClientModel>> callback);

    /**
     * The callback gets an empty string, not null, when there is no content to compare; versions
     * of two different entities fail.
     */
    void compareVersions(EntityVersionId oldVersion, EntityVersionId newVersion, AsyncCallback<String> callback);
}
