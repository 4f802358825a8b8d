package de.braretix.onx.container.presentation.shared;

import com.google.gwt.user.client.rpc.RemoteService;

/**
 * Service for the configuration of entity types. The client sets its URL to "/entityConfig".
 */
public interface EntityConfigController extends RemoteService {
}
