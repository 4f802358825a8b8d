/*
 * An RPC proxy base class that routes each call: it wraps the callback for profiling, sends a
 * "just-token" header read from the browser window, and then either hands the request to
 * RequestCollector or sends it at once. Methods named in _notCollectedMethods skip both the
 * profiling and the collecting, but still get the header. Generated proxies extend this class and
 * fill that set from instance initializers, so it is complete before any call is made.
 */
package de.braretix.gwt.requestcollect.client;

import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.RpcRequestBuilder;
import com.google.gwt.user.client.rpc.impl.RemoteServiceProxy;
import com.google.gwt.user.client.rpc.impl.RequestCallbackAdapter;
import com.google.gwt.user.client.rpc.impl.RpcStatsContext;
import com.google.gwt.user.client.rpc.impl.Serializer;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * handles and collects the request created through generated classes
 */
public class RequestCollectorRemoteServiceProxy extends RemoteServiceProxy {

    /**
     * Holds names in the form "Foo_Proxy.bar", the same form doInvoke receives as methodName, so a
     * plain contains check is enough.
     */
    protected final Set<String> _notCollectedMethods = new HashSet<>();

    protected RequestCollectorRemoteServiceProxy(@Nonnull final String moduleBaseURL,
                                                 @Nullable final String remoteServiceRelativePath,
                                                 @Nonnull final String serializationPolicyName,
                                                 @Nonnull final Serializer serializer) {
        super(moduleBaseURL, remoteServiceRelativePath, serializationPolicyName, serializer);
    }

    @Override
    protected <T> Request doInvoke(final RequestCallbackAdapter.ResponseReader responseReader, final String methodName,
                                   final RpcStatsContext statsContext, final String requestData,
                                   final AsyncCallback<T> callback) {
        final boolean dontCollect = _notCollectedMethods.contains(methodName);

        AsyncCallback<T> profilerCallback = callback;
        if (RequestProfiler.isEnabled() && (!dontCollect)) {
            // Drops the proxy suffix for display, e.g. "Foo_Proxy.bar" becomes "Foo.bar".
            final String profileName = methodName.replaceFirst("_Proxy", "");
            profilerCallback = new RequestProfilerAsyncCallback<>(profileName, callback);
        }

        // A fresh builder is installed on every call, and the token is read inside doCreate, so
        // the header carries the window value from when the HTTP request is built, not from when
        // the proxy was created.
        final RpcRequestBuilder rb = new RpcRequestBuilder() {
            @Override
            protected RequestBuilder doCreate(final String serviceEntryPoint) {
                final RequestBuilder rb = super.doCreate(serviceEntryPoint);
                final String justToken = getJustToken();
                if ((justToken != null) && !justToken.isEmpty()) {
                    rb.setHeader("just-token", justToken);
                }
                return rb;
            }
        };
        this.setRpcRequestBuilder(rb);

        // Collected calls return null instead of a Request handle, so callers of collectable
        // methods must not rely on getting one.
        if (RequestCollector.INSTANCE.isEnabled() && !dontCollect) {
            RequestCollector.INSTANCE.collectRequest(this, responseReader, requestData, profilerCallback);
            return null;
        }
        return super.doInvoke(responseReader, methodName, statsContext, requestData, profilerCallback);
    }

    /**
     * Returns null when the window has no justtoken or it is falsy in JavaScript; the caller also
     * skips an empty string.
     */
    public static native @CheckForNull
    String getJustToken() /*-{
        if ($wnd && $wnd.justtoken) {
            return $wnd.justtoken;
        }
        return null;
    }-*/;

}
