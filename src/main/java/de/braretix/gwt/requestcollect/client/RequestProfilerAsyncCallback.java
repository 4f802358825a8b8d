package de.braretix.gwt.requestcollect.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import javax.annotation.Nonnull;

/**
 * Wraps the caller's callback of a profiled request: the time the request takes and the time its
 * callback runs are recorded in a {@link RequestProfilerNode}. The node is created with the
 * callback, so a request sent from inside another request's callback becomes that node's child.
 *
 * @param <T> result type of the request
 */
final class RequestProfilerAsyncCallback<T> implements AsyncCallback<T> {

    final RequestProfilerNode _node;

    private final AsyncCallback<T> _callback;

    RequestProfilerAsyncCallback(@Nonnull final String methodName, @Nonnull final AsyncCallback<T> callback) {
        _callback = callback;
        _node = RequestProfiler.INSTANCE.callbackCreated(methodName);
    }

    @Override
    public void onFailure(final Throwable caught) {
        RequestProfiler.INSTANCE.requestReturned(this, true);
        try {
            _callback.onFailure(caught);
        } finally {
            RequestProfiler.INSTANCE.callbackFinished(this);
        }
    }

    @Override
    public void onSuccess(final T result) {
        RequestProfiler.INSTANCE.requestReturned(this, false);
        try {
            _callback.onSuccess(result);
        } finally {
            RequestProfiler.INSTANCE.callbackFinished(this);
        }
    }
}
