package de.braretix.onx.container.presentation.client.ui;

import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JCModalBox;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityBaseData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Popup to create an entity of a type: shows the create form and, once the entity is created,
 * opens its page.
 */
@ParametersAreNonnullByDefault
public final class EntityCreatePopup implements EntityCreatePopupHandler {

    private final ClientFactory _clientFactory;
    @Nullable
    private final EntityId _parentId;
    private final String _source;
    private final JCModalBox _modalBox;
    private final EntityCreateBaseDataView _view;

    private EntityCreatePopup(final ClientFactory clientFactory, final EntityType type,
            @Nullable final EntityId parentId, final String source) {
        _clientFactory = clientFactory;
        _parentId = parentId;
        _source = source;
        final EntityConstants entityConstants = clientFactory.entityFactory().entityConstants(type);
        _modalBox = new JCModalBox(entityConstants.entity(type));
        _view = clientFactory.entityFactory().getEntityCreateBaseDataView(type, this);
        _modalBox.getContent().add(_view);
    }

    /**
     * Opens the popup to create an entity of the given type.
     *
     * @param parentId the entity the new one is created below, null for none
     * @param source where on the page the creation was started, e.g. "entity_children_module"
     */
    public static void show(final ClientFactory clientFactory, final EntityType type,
            @Nullable final EntityId parentId, final String source) {
        new EntityCreatePopup(clientFactory, type, parentId, source)._modalBox.show();
    }

    @Override
    public void onCreate(final EntityBaseData baseData) {
        // The server checks the data; its error is shown in the form.
        _view.setError(null);
        _modalBox.showProgressIndicator(true);
        _clientFactory.entityFactory().entityEditRemoteService().createEntity(baseData, _parentId, _source,
            new AsyncCallback<EntityId>() {

                @Override
                public void onFailure(final Throwable caught) {
                    // The popup stays open with the values entered, so the user can try again.
                    _modalBox.showProgressIndicator(false);
                    _view.setError(caught.getMessage());
                }

                @Override
                public void onSuccess(final EntityId result) {
                    _modalBox.hide();
                    History.newItem(EntityOverviewHandler.token(result));
                }
            });
    }

    @Override
    public void onCancel() {
        _modalBox.hide();
    }
}
