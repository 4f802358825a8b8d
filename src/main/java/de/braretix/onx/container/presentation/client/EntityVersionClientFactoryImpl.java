/*
 * Creates the asynchronous entity version service proxy once for each factory instance and binds
 * it to the service URL. Every call to controller then returns that same proxy.
 */
package de.braretix.onx.container.presentation.client;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;

import de.braretix.onx.container.presentation.shared.EntityVersionRemoteService;
import de.braretix.onx.container.presentation.shared.EntityVersionRemoteServiceAsync;

public class EntityVersionClientFactoryImpl implements EntityVersionClientFactory {

    private final EntityVersionRemoteServiceAsync _controller =
        GWT.<EntityVersionRemoteServiceAsync> create(EntityVersionRemoteService.class);

    public EntityVersionClientFactoryImpl() {
        // Field initializers run before this body, so the proxy already exists when its URL is set
        // here.
        UrlUtil.setRemoteServiceUrl(_controller, EntityVersionRemoteService.URL);
    }

    @Override
    public EntityVersionRemoteServiceAsync controller() {
        return _controller;
    }
}
