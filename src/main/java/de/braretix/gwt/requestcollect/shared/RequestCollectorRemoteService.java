package de.braretix.gwt.requestcollect.shared;

import com.google.gwt.user.client.rpc.RemoteService;

/**
 * Handles a batch of collected RPC requests in one call.
 */
public interface RequestCollectorRemoteService extends RemoteService {

	/**
	 * @param requests
	 *            the collected requests
	 * @return one result per request, in the order of the requests
	 */
	RequestCollectorResult[] handleRequest(RequestCollectorRequest[] requests);
}
