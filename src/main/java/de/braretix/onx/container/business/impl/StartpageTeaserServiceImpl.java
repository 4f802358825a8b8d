/*
 * Turns an entity teaser configuration into a startpage component for the current user. It falls
 * back to EmptyStartpageComponent.EMPTY whenever the user should not see the teaser. The entity is
 * loaded and wrapped as an EntityItem, then checked for read-details permission. When the
 * configuration requires a subscription, the user must also be subscribed and be allowed to
 * subscribe. A visible teaser copies the child type, order, teaser type and page size from the
 * configuration. It also carries the customized title of the matching child-entities component, if
 * the user may see that component.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.action.StaticItemAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.ComponentTypes;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.StartpageTeaserService;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTeaserStartpageComponent;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.person.shared.model.startpage.EmptyStartpageComponent;
import de.braretix.onx.person.shared.model.startpage.EntityTeaserStartpageComponentConf;
import de.braretix.onx.person.shared.model.startpage.StartpageComponent;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StartpageTeaserServiceImpl implements StartpageTeaserService {

    private final LikeService _likeService;
    private final EntityService _entityService;

    @Autowired
    @ParametersAreNonnullByDefault
    public StartpageTeaserServiceImpl(
        LikeService likeService,
        EntityService entityService
    ) {
        super();

        _likeService = likeService;
        _entityService = entityService;
    }

    @Override
    public StartpageComponent getTeaserForStartpage(EntityTeaserStartpageComponentConf config, AuthorizationCheckContextWithUserId authCtx) {
        // Load the entity directly so that a missing entity yields an empty component.

        EntityId entityId = config.getEntityId();

        // A null result means no such entity exists. It is handled as an empty teaser instead of
        // an error.
        DBEntity entity = _entityService.getById(entityId);

        if (entity == null) {
            return EmptyStartpageComponent.EMPTY;
        }

        EntityItem entityItem = new EntityItem(entity);

        // The permission check needs the EntityItem, so it can only follow the successful load.
        if (!authCtx.may(entityItem, StaticEntityAction.ENTITY_READ_DETAILS)) {
            return EmptyStartpageComponent.EMPTY;
        }

        if (config.isSubscriptionRequired()) {
            // Both conditions must hold. Because || short-circuits, the LIKE_SUBSCRIBE permission
            // is checked only after the subscription lookup succeeds.
            if (!_likeService.isSubscribed(ImmutableList.of(entityItem), authCtx.getUserId()) ||
                    !authCtx.may(entityItem, StaticItemAction.LIKE_SUBSCRIBE)) {
                return EmptyStartpageComponent.EMPTY;
            }
        }

        // Only the components the user is allowed to see are returned, so
        // the customized title is taken from an allowed component only.
        Map<ComponentType, ComponentPositionConfig> components = _entityService.getAllowedComponentsByEntity(entityItem, authCtx);
        EntityType childType = config.getChildType();
        // The key is the child-entities component for the configured child type. If the user may
        // not see it, or it is not configured, get returns null.
        ComponentPositionConfig component = components.get(ComponentTypes.childEntities(childType));

        // The last argument stays null when no allowed component matched, so the consumer must
        // handle a teaser without a customized title.
        return new EntityTeaserStartpageComponent(
                        entityId,
                        childType,
                        config.getOrder(),
                        config.getTeaserType(),
                        config.getPageSize(),
                        component == null ? null : component.getCustomizedTitle());
    }
}
