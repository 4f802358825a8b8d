/*
 * Lazily creates one shared instance that binds a generated ImportController RPC proxy to
 * ImportController.URL, then forwards both import calls to that proxy unchanged, passing the
 * caller's callback straight through.
 */
package de.braretix.onx.migration.presentation.client;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.migration.presentation.shared.ImportController;
import de.braretix.onx.migration.presentation.shared.ImportControllerAsync;
import de.braretix.onx.migration.shared.model.ImportResult;

/**
 * Client-side singleton that forwards the import calls to the ImportController RPC proxy.
 */
public final class ImportMediator implements ImportControllerAsync {

    private static ImportMediator _instance;

    private final ImportControllerAsync _importServiceProxy = GWT.create(ImportController.class);

    private ImportMediator() {
        // Runs once, before any call can be forwarded, so every forwarded call goes to
        // ImportController.URL.
        UrlUtil.setRemoteServiceUrl(_importServiceProxy, ImportController.URL);
    }

    /**
     * Synchronized, so only the first call creates the instance and later calls return the same
     * one.
     */
    public static synchronized ImportMediator getInstance() {
        if (_instance == null) {
            _instance = new ImportMediator();
        }

        return _instance;
    }

    @Override
    public void importExternalPersons(final AsyncCallback<ImportResult> callback) {
        _importServiceProxy.importExternalPersons(callback);
    }

    @Override
    public void importExternalUserGroups(final AsyncCallback<ImportResult> callback) {
        _importServiceProxy.importExternalUserGroups(callback);
    }
}
