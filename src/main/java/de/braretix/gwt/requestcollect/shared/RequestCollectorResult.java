package de.braretix.gwt.requestcollect.shared;

import de.braretix.gwt.requestcollect.client.RequestAndCallback;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The encoded RPC response of one collected request.
 */
public class RequestCollectorResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _response;

	/** For serialization. */
	protected RequestCollectorResult() {
	}

	public RequestCollectorResult(@Nullable final String response) {
		_response = response;
	}

	public String getResponse() {
		return _response;
	}

	/**
	 * Passes the response to the callback of the request it answers.
	 */
	public void handleCallback(@Nonnull final RequestAndCallback requestAndCallback) {
		requestAndCallback.handleResponse(_response);
	}
}
