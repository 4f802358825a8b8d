/*
 * Refreshes stylesheets in the page: it asks the server controller, through the client factory,
 * for the current URI of each requested web resource. For each returned resource it finds the link
 * element whose id is the resource group name plus "-css". It creates that element and appends it
 * to the head if absent, and otherwise updates its href when the URI differs. The optional
 * callback is called only from the success path, once every returned resource has been handled.
 */
package de.braretix.onx.design.client.util;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.DOM;

import de.braretix.onx.container.presentation.client.ui.design.ThemeClientFactory;
import de.braretix.onx.design.shared.model.WebResource;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class WebResourceReloader {

	private final ThemeClientFactory _clientFactory;

	private static final String HREF = "href";

	public WebResourceReloader(final ThemeClientFactory clientFactory) {
		_clientFactory = clientFactory;
	}

	public void refreshStyles(final Set<WebResource> resources, @Nullable final ResourceReloadedCallback callback) {

		// Asynchronous; resources missing from the server's result are left untouched, and an
		// empty result still reaches the callback.
		_clientFactory.getController().getCurrentResourceUris(
				resources,
				new ErrorHandlingAsyncCallback<HashMap<WebResource, String>>() {
					@Override
					public void handleSuccess(final HashMap<WebResource, String> result) {
						for (final Map.Entry<WebResource, String> entry : result.entrySet()) {
							reloadStyleIfChanged(entry.getKey(), entry.getValue());
						}

						if (callback != null) {
							callback.onResourcesReloaded();
						}
					}
				});
	}

	@CheckForNull
	private static Element getStyleElementForResource(final WebResource resource) {
		// Null when the document has no element with that id.
		return DOM.getElementById(getIdForWebresource(resource));
	}

	private static String getIdForWebresource(final WebResource resource) {
		// For a group name "main" the id is "main-css".
		return resource.getGroupName() + "-css";
	}

	/**
	 * Creates the stylesheet link if missing and updates its href when the URI has changed.
	 */
	private void reloadStyleIfChanged(final WebResource resource, final String freshUri) {
		Element style = getStyleElementForResource(resource);

		// A newly created link already carries freshUri, so the comparison below finds no change
		// for it.
		if (style == null) {
			style = Document.get().createElement("link");
			style.setAttribute("rel", "stylesheet");
			style.setId(getIdForWebresource(resource));
			style.setAttribute(HREF, freshUri);

			Document.get().getHead().appendChild(style);
		}

		final String currentUri = style.getAttribute(HREF);
		// Only a differing URI is written, so an unchanged resource keeps its element as it is.
		if (!freshUri.equals(currentUri)) {
			style.setAttribute(HREF, freshUri);
		}

	}

	public interface ResourceReloadedCallback {
		void onResourcesReloaded();
	}

}
