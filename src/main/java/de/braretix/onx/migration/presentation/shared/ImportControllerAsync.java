/*
 * Client-side async mirror of ImportController; each import's result or failure arrives through
 * the given AsyncCallback.
 */
package de.braretix.onx.migration.presentation.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.migration.shared.model.ImportResult;

public interface ImportControllerAsync
{

	void importExternalPersons(AsyncCallback<ImportResult> callback);
	
	void importExternalUserGroups(final AsyncCallback<ImportResult> callback);

}
