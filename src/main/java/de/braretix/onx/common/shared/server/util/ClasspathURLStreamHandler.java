/*
 * Resolves a URL's path as a classpath resource via this class's getResource and opens that
 * resource, returning null when it is absent.
 */
package de.braretix.onx.common.shared.server.util;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import org.jspecify.annotations.Nullable;

public class ClasspathURLStreamHandler extends URLStreamHandler {

    @Override
    protected @Nullable URLConnection openConnection(final URL u) throws IOException {
        final URL resourceUrl = getClass().getResource(u.getPath());
        return resourceUrl != null ? resourceUrl.openConnection() : null;
    }
}
