/*
 * Gives the JavaScript entity app one shared instance whose methods take entity ids as strings.
 * Each method parses the id, loads the entity through the entity mediator and then opens the
 * matching GWT dialog. The recommendation client factory is created once with the instance, so
 * every dialog opened through it uses the same service proxy.
 */
package de.braretix.onx.container.presentation.client;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.shared.model.HostPropertiesBean;
import de.braretix.onx.container.presentation.client.presenter.recommendastask.RecommendEntityAsTaskPresenter;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The entity actions implemented in GWT that the JavaScript entity app calls. Ids come as strings
 * from JavaScript.
 */
@ParametersAreNonnullByDefault
public final class GwtToJsEntityApi {

    public static final GwtToJsEntityApi INSTANCE = new GwtToJsEntityApi();

    /**
     * Created once here rather than on each call, so repeated recommendations reuse one proxy and
     * its URL setup.
     */
    private final EntityRecommendationClientFactory _recommendationClientFactory =
        new EntityRecommendationClientFactoryImpl();

    private GwtToJsEntityApi() {
    }

    /**
     * Loads the entity and opens the dialog to recommend it as a task. An id that cannot be parsed
     * is ignored.
     */
    public void recommendEntityAsTask(final String entityId) {
        final EntityId id = EntityId.parse(entityId);
        // A null result from parsing ends the method before any server call is made.
        if (id == null) {
            return;
        }
        // getInfoById only forwards to the entity controller, so this load leaves the mediator's
        // current entity unchanged.
        EntityMediator.getInstance().getInfoById(id, new ErrorHandlingAsyncCallback<EntityInfo>() {

            @Override
            public void handleSuccess(final EntityInfo entity) {
                final EntityType type = entity.getType();
                final HostPropertiesBean hostProperties = ClientFactoryImpl.INSTANCE.getHostPropertiesBean();
                // Falls back to an empty set when the host properties or their list of active
                // types are missing, so the presenter always receives a set.
                final ImmutableSet<EntityType> activeEntityTypes = hostProperties != null
                    && hostProperties.getActiveOrderedEntityTypes() != null
                        ? hostProperties.getActiveOrderedEntityTypes() : ImmutableSet.<EntityType> of();
                // Constants and messages are chosen by the loaded entity's type. A new presenter
                // is built and shown on each call.
                new RecommendEntityAsTaskPresenter(_recommendationClientFactory,
                    ClientFactoryImpl.INSTANCE.entityMemberClientFactory(), entity,
                    I18nMediator.getEntityConstantsByEntityType(type), I18nMediator.getEntityMessagesByEntityType(type),
                    I18nMediator.BASIC_CONSTANTS, activeEntityTypes).show();
            }
        });
    }
}
