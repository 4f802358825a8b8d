/*
 * Asynchronous client form of the batch call; its callback receives one result per request, in
 * request order.
 */
package de.braretix.gwt.requestcollect.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

import javax.annotation.Nonnull;

public interface RequestCollectorRemoteServiceAsync {

	void handleRequest(@Nonnull RequestCollectorRequest[] requests,
			@Nonnull AsyncCallback<RequestCollectorResult[]> callback);
}
