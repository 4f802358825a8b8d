package de.braretix.gwt.requestcollect.shared;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * One collected RPC call: the service path below the RPC context and the serialized request
 * payload.
 */
public class RequestCollectorRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _path;

	private String _requestData;

	/** For serialization. */
	protected RequestCollectorRequest() {
	}

	public RequestCollectorRequest(@Nonnull final String path, @Nonnull final String requestData) {
		_path = path;
		_requestData = requestData;
	}

	public String getPath() {
		return _path;
	}

	public String getRequestData() {
		return _requestData;
	}
}
