package de.braretix.web.design;

import de.braretix.onx.design.shared.model.WebResource;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.HashMap;

/**
 * Tells the current URLs of web resources (CSS and JS groups). The URLs carry a hash of the content, so browsers
 * load a resource again exactly when it changed.
 */
public interface WebResourceHandler {

	/**
	 * @return the current URL of each given resource, including the context path of the request
	 */
	HashMap<WebResource, String> getCurrentResourceNames(Iterable<WebResource> resources, HttpServletRequest request,
			HttpServletResponse response);
}
