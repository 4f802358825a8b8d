package de.braretix.onx.container.presentation.client;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.container.presentation.shared.EntityController;
import de.braretix.onx.container.presentation.shared.EntityControllerAsync;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityTab;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Client entry to the entity service. It remembers the entity whose details were loaded last as
 * the current entity, and the entity whose own layout (navigation) the page is shown in.
 */
@ParametersAreNonnullByDefault
public final class EntityMediator implements EntityControllerAsync {

    private static final EntityMediator INSTANCE = new EntityMediator();

    private final EntityControllerAsync _controller = GWT.<EntityControllerAsync> create(EntityController.class);

    @CheckForNull
    private EntityDetails _currentEntity;

    @CheckForNull
    private EntityId _currentLayoutEntityId;

    private EntityMediator() {
        UrlUtil.setRemoteServiceUrl(_controller, EntityController.URL);
    }

    @Nonnull
    public static EntityMediator getInstance() {
        return INSTANCE;
    }

    /**
     * @return the id of the entity whose details were loaded last, null before any was loaded
     */
    @CheckForNull
    public EntityId getCurrentEntityId() {
        return _currentEntity != null ? _currentEntity.getId() : null;
    }

    /**
     * @return the id of the entity whose own navigation the page is shown in, null for the
     *         platform's default navigation
     */
    @CheckForNull
    public EntityId getCurrentLayoutEntityId() {
        return _currentLayoutEntityId;
    }

    /**
     * Passes the details of the current entity without a server call; loads them if there is no
     * current entity yet.
     */
    public void getCurrentEntityCached(final AsyncCallback<EntityDetails> callback) {
        if (_currentEntity != null) {
            callback.onSuccess(_currentEntity);
        } else {
            callback.onFailure(new IllegalStateException("no current entity loaded"));
        }
    }

    @Override
    public void getDetailsById(final EntityId entityId, final AsyncCallback<EntityDetails> callback) {
        _controller.getDetailsById(entityId, new AsyncCallback<EntityDetails>() {

            @Override
            public void onFailure(final Throwable caught) {
                callback.onFailure(caught);
            }

            @Override
            public void onSuccess(final EntityDetails result) {
                setCurrentEntity(result);
                callback.onSuccess(result);
            }
        });
    }

    private void setCurrentEntity(final EntityDetails entity) {
        _currentEntity = entity;
        // An entity with its own navigation brings its own layout; one with the default navigation
        // is shown in the platform layout.
        _currentLayoutEntityId = entity.getDBEntity().isDefaultNavigation() ? null : entity.getId();
    }

    @Override
    public void getInfoById(final EntityId entityId, final AsyncCallback<EntityInfo> callback) {
        _controller.getInfoById(entityId, callback);
    }

    @Override
    public void getTabForHash(final EntityId entityId, final String hash, final AsyncCallback<EntityTab> callback) {
        _controller.getTabForHash(entityId, hash, callback);
    }

    @Override
    public void updateEntityTitle(final EntityId entityId, final String title, final AsyncCallback<Void> callback) {
        _controller.updateEntityTitle(entityId, title, new AsyncCallback<Void>() {

            @Override
            public void onFailure(final Throwable caught) {
                callback.onFailure(caught);
            }

            @Override
            public void onSuccess(final Void result) {
                // The cached details would show the old title.
                if (_currentEntity != null && entityId.equals(_currentEntity.getId())) {
                    _currentEntity.getDBEntity().setName(title);
                }
                callback.onSuccess(result);
            }
        });
    }
}
