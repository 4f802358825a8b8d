/*
 * Exposes a URL as a Spring resource whose response headers can also be read. Headers and the
 * first input stream share one URLConnection, which getOpenConnection opens lazily and then
 * caches. Headers are read once and cached as well. After the first stream has been handed out,
 * every further getInputStream call opens a new connection to the same URL.
 */
package de.braretix.onx.common.server.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.chat.model.ResourceWithHeaders;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.core.io.AbstractResource;

/**
 * Like {@link org.springframework.core.io.UrlResource}, but also providing {@link #getHeaders()}
 */
@ParametersAreNonnullByDefault
public class URLResourceWithHeaders extends AbstractResource implements ResourceWithHeaders {
    protected final String _url;
    protected URLConnection _openConnection;
    protected Map<String, List<String>> _headers;
    /**
     * Set once the cached connection's stream has been handed out, so later readers do not share
     * it.
     */
    private boolean _inputStreamTaken;

    /**
     * Create a new URLResource.
     * 
     * @param url the URL
     */
    public URLResourceWithHeaders(final String url) {
        _url = url;
    }

    @Override
    public Map<String, List<String>> getHeaders() {
        if (_headers == null) {
            // If the connection cannot be opened, an empty map is cached instead, so a failed
            // lookup is not retried on later calls.
            _headers = MoreObjects.firstNonNull(getHeadersFromConnection(), ImmutableMap.of());
        }
        return _headers;
    }

    @CheckForNull
    private Map<String, List<String>> getHeadersFromConnection() {
        try {
            return getOpenConnection().getHeaderFields();
        }
        catch (IOException ioe) {
            // ignore resource not existing
            return null;
        }
    }

    /**
     * This implementation returns a description that includes the URL.
     */
    @Override
    public String getDescription() {
        return "Resource at " + _url;
    }

    @Nonnull
    private URLConnection getOpenConnection() throws IOException {
        if (_openConnection == null) {
            _openConnection = getURL().openConnection();
        }
        return _openConnection;
    }

    /**
     * This implementation returns a URL for the underlying resource.
     */
    @Override
    public URL getURL() throws IOException {
        // The string is parsed on each call, and a malformed URL surfaces here as
        // MalformedURLException, which is an IOException.
        return new URL(_url);
    }

    /**
     * This implementation returns the InputStream of the connection to the URL.
     */
    @Override
    public InputStream getInputStream() throws IOException {
        if (_inputStreamTaken) {
            // The shared stream is already taken, so a second caller gets an independent
            // connection and stream.
            return getURL().openConnection().getInputStream();
        }
        _inputStreamTaken = true;
        return getOpenConnection().getInputStream();
    }

    @Override
    public String toString() {
        // The header count appears only if getHeaders has already run, so calling toString does
        // not fetch headers itself.
        return MoreObjects.toStringHelper(this)
                .add("getFilename", getFilename())
                .add("description", getDescription())
                .add("exists", exists())
                .add("headers", _headers != null ? _headers.size() : null)
                .add("url", _url)
                .add("connectionIsOpen", _openConnection != null)
                .toString();
    }
}
