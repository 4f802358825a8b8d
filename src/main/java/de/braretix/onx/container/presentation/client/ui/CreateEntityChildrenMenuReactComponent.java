package de.braretix.onx.container.presentation.client.ui;

import com.google.gwt.core.client.JavaScriptObject;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nullable;

/**
 * The menu of the JavaScript entity app to create child entities. It creates them with the GWT
 * create popup, which it reaches through {@link #CREATE_MENU_GWT_API}.
 */
public final class CreateEntityChildrenMenuReactComponent {

    /**
     * Where on the page the creation was started, passed on to the server.
     */
    private static final String CREATE_SOURCE = "entity_children_menu";

    /**
     * A JavaScript object with the function createEntity(entityType, parentId), both strings.
     */
    public static final JavaScriptObject CREATE_MENU_GWT_API = createGwtApi();

    private CreateEntityChildrenMenuReactComponent() {
    }

    /**
     * Opens the create popup for an entity of the type below the parent; a parent id that cannot be
     * parsed creates the entity without parent.
     */
    static void createEntity(final String entityType, @Nullable final String parentId) {
        EntityCreatePopup.show(ClientFactoryImpl.INSTANCE, EntityType.valueOf(entityType), EntityId.parse(parentId),
            CREATE_SOURCE);
    }

    private static native JavaScriptObject createGwtApi() /*-{
		return {
			createEntity : $entry(function(entityType, parentId) {
				@de.braretix.onx.container.presentation.client.ui.CreateEntityChildrenMenuReactComponent::createEntity(Ljava/lang/String;Ljava/lang/String;)(entityType, parentId);
			})
		};
    }-*/;
}
