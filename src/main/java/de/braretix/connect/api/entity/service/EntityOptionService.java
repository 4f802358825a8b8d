package de.braretix.connect.api.entity.service;

import de.braretix.connect.api.entity.model.EntityOption;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The options a viewer has on an entity.
 */
@ParametersAreNonnullByDefault
public interface EntityOptionService {

    /**
     * The viewer's subscription to the entity and the subscription states the viewer may choose.
     */
    @Nonnull
    EntityOption getSubscriptionOption(EntityId entityId, AuthorizationContext authContext);

}
