/*
 * Async counterpart of ThemeController for GWT client code: each method mirrors the synchronous
 * one of the same name. Instead of returning a value, it delivers the result or failure through
 * the trailing AsyncCallback.
 */
package de.braretix.onx.design.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.design.client.model.FrontendTheme;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.WebResource;

import java.util.HashMap;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ThemeControllerAsync
{

	void getDefaultTheme(AsyncCallback<FrontendTheme> callback);

	/**
	 * The callback receives the theme the server returns from the update, not the passed value.
	 */
	void updateDefaultTheme(FrontendTheme value, AsyncCallback<FrontendTheme> callback);

	void getCurrentResourceUris(Set<WebResource> webResources, AsyncCallback<HashMap<WebResource, String>> callback);

	void getEditableThemeAttributes(AsyncCallback<Set<ThemeAttributeType>> callback);

	void getFactoryDefaultTheme(AsyncCallback<FrontendTheme> callback);

}
