package de.braretix.gwt.requestcollect.client;

/**
 * Registered at the {@link RequestCollector}; called on each collector cycle to put its pending
 * requests into the collector's queue.
 */
public interface IRequestBundler {

	/**
	 * Sends the requests gathered since the last cycle.
	 */
	void bundleRequests();
}
