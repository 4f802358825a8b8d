package de.braretix.gwt.requestcollect.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.IncompatibleRemoteServiceException;
import com.google.gwt.user.client.rpc.InvocationException;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.impl.RemoteServiceProxy;
import com.google.gwt.user.client.rpc.impl.RequestCallbackAdapter;

import de.braretix.gwt.requestcollect.shared.RequestCollectorRequest;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A collected request together with what is needed to decode its response and answer its
 * callback.
 */
public final class RequestAndCallback {

	/** Prefix of an encoded RPC response carrying a return value. */
	private static final String RETURN_VALUE_PREFIX = "//OK";

	/** Prefix of an encoded RPC response carrying a thrown exception. */
	private static final String THROWN_EXCEPTION_PREFIX = "//EX";

	private final RemoteServiceProxy _proxy;

	final RequestCollectorRequest _request;

	private final RequestCallbackAdapter.ResponseReader _responseReader;

	final AsyncCallback<?> _callback;

	RequestAndCallback(@Nonnull final RemoteServiceProxy proxy, @Nonnull final RequestCollectorRequest request,
			@Nonnull final RequestCallbackAdapter.ResponseReader responseReader, @Nonnull final AsyncCallback<?> callback) {
		_proxy = proxy;
		_request = request;
		_responseReader = responseReader;
		_callback = callback;
	}

	/**
	 * Decodes the encoded RPC response with the proxy that made the request and answers the
	 * callback with its return value or its exception.
	 */
	@SuppressWarnings("unchecked")
	public void handleResponse(@Nullable final String encodedResponse) {
		final AsyncCallback<Object> callback = (AsyncCallback<Object>) _callback;
		Object result = null;
		Throwable caught = null;
		try {
			if (encodedResponse == null) {
				caught = new InvocationException("No response payload from " + _request.getPath());
			} else if (encodedResponse.startsWith(RETURN_VALUE_PREFIX)) {
				result = _responseReader.read(_proxy.createStreamReader(encodedResponse));
			} else if (encodedResponse.startsWith(THROWN_EXCEPTION_PREFIX)) {
				caught = (Throwable) _proxy.createStreamReader(encodedResponse).readObject();
			} else {
				caught = new InvocationException(encodedResponse + " from " + _request.getPath());
			}
		} catch (final SerializationException e) {
			caught = new IncompatibleRemoteServiceException("The response could not be deserialized", e);
		}

		if (caught == null) {
			callback.onSuccess(result);
		} else {
			callback.onFailure(caught);
		}
	}
}
