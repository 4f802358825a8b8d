/*
 * Creates the asynchronous entity member service proxy once for each factory instance and binds it
 * to the service URL. Every call to clientService then hands out that same proxy.
 */
package de.braretix.onx.container.presentation.client;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;

import de.braretix.onx.container.presentation.shared.EntityMemberRemoteService;
import de.braretix.onx.container.presentation.shared.EntityMemberRemoteServiceAsync;

public class EntityMemberClientFactoryImpl implements EntityMemberClientFactory {

    private final EntityMemberRemoteServiceAsync _clientService =
        GWT.<EntityMemberRemoteServiceAsync> create(EntityMemberRemoteService.class);

    public EntityMemberClientFactoryImpl() {
        // Field initializers run before this body, so the proxy already exists when its URL is set
        // here.
        UrlUtil.setRemoteServiceUrl(_clientService, EntityMemberRemoteService.URL);
    }

    @Override
    public EntityMemberRemoteServiceAsync clientService() {
        return _clientService;
    }
}
