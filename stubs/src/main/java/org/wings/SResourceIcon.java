// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): an icon read from the classpath and served by the WingServlet.
package org.wings;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An image resource on the classpath. Only resources named by an SResourceIcon are served (under
 * the servlet's "-/icon/" path), so the servlet never hands out other classpath files.
 */
public class SResourceIcon implements SIcon {
    private static final long serialVersionUID = 1L;

    private static final Set<String> REGISTERED = ConcurrentHashMap.newKeySet();

    private final String _resourceName;

    public SResourceIcon(String resourceName) {
        _resourceName = resourceName.startsWith("/") ? resourceName.substring(1) : resourceName;
        REGISTERED.add(_resourceName);
    }

    public String getResourceName() {
        return _resourceName;
    }

    @Override
    public String getURL() {
        return "-/icon/" + _resourceName;
    }

    /** Whether an icon was made for this classpath resource name (and so it may be served). */
    public static boolean isRegistered(String resourceName) {
        return REGISTERED.contains(resourceName);
    }
}
