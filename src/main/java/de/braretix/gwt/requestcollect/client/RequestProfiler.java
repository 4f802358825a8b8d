/*
 * Follows chains of RPC calls where one callback issues the next request, building a tree of
 * RequestProfilerNode objects. A node is created when a profiled callback is created, and its
 * parent is whichever node's callback is running at that moment. requestReturned makes a node
 * current for the length of its callback, and callbackFinished clears it again. The two must
 * alternate strictly for the same callback, or an IllegalStateException is thrown. When a leaf
 * node finishes at depth two or more, its path is logged as a warning, and once the whole tree
 * under its root has finished, the full tree with timings is logged as well.
 */
package de.braretix.gwt.requestcollect.client;

import com.ellebex.toro.util.client.LoggingUtil;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Hilfsklasse um Requests zu Profilen, und die Requests ggf. zurückzuverfolgen
 */
final class RequestProfiler {
    /**
     * Shared singleton; _currentNode relies on callbacks running one at a time.
     */
    static final RequestProfiler INSTANCE = new RequestProfiler();

    /**
     * Non-null only while a profiled callback is running.
     */
    private RequestProfilerNode _currentNode = null;

    private RequestProfiler() {
    }

    /**
     * Uses JavaScript loose equality, so any window value equal to true, such as 1, enables
     * profiling.
     */
    static native boolean isEnabled() /*-{
        if ($wnd && ($wnd.braretix_request_profiler_enabled == true)) {
            return true;
        }
        return false;
    }-*/;

    /**
     * Startet die Zeitmessung für eine geleertes Request
     */
    void requestReturned(@Nonnull final RequestProfilerAsyncCallback<?> callback, final boolean failure) {
        // A second return while a callback is still running means the callbacks overlapped, which
        // would break the parent assignment.
        if (_currentNode != null) {
            throw new IllegalStateException(
                    "request (" + callback._node._methodName + ") returned, but there is already a current node ("
                            + _currentNode._methodName + ")");
        }
        _currentNode = callback._node;
        _currentNode.requestReturned(failure);
    }

    /**
     * Stoppt die Zeitmessung
     */
    void callbackFinished(@Nonnull final RequestProfilerAsyncCallback<?> callback) {
        // RequestProfilerNode does not override equals, so this checks that both are the same node
        // instance.
        if (!callback._node.equals(_currentNode)) {
            final String currentNodeName = (_currentNode != null) ? _currentNode._methodName : "null";
            throw new IllegalStateException("callbacknode (" + callback._node._methodName + ") and currentnode ("
                    + currentNodeName + ") are not equal");
        }
        _currentNode.callbackFinished();

        // Only leaves are logged, so a chain is reported once at its end and not at every step
        // along it.
        if (_currentNode.getChildren().isEmpty()) {
            final LinkedList<RequestProfilerNode> path = _currentNode.getPath();
            // Ab 2 Levels Tiefe ist es ein Loggen wert
            if (path.size() > 1) {
                LoggingUtil.warn(this, pathToString(path));

                final RequestProfilerNode root = path.getFirst();
                // The root is finished only when every descendant's callback has ended, so the
                // tree timings are complete.
                if (root.isFinished()) {
                    LoggingUtil.warn(this, treeToString(root));
                }
            }
        }

        _currentNode = null;
    }

    @Nonnull
    RequestProfilerNode callbackCreated(@Nonnull final String methodName) {
        // A request started inside a running callback becomes that callback's child; one started
        // outside any callback becomes a new root.
        return new RequestProfilerNode(methodName, _currentNode);
    }

    @Nonnull
    private static String treeToString(@Nonnull final RequestProfilerNode root) {
        // Each line is request time, callback time, indent and name, e.g. "120ms 30ms +- B".
        final StringBuilder sb = new StringBuilder("found long request tree:\n");

        sb.append(" request callback methodname\n");

        createTreeLine(sb, root, "");
        treeToString(root.getChildren(), sb, "+- ");

        return sb.toString();
    }

    private static void treeToString(@Nonnull final List<RequestProfilerNode> childs, @Nonnull final StringBuilder sb,
                                     @Nonnull final String depthString) {
        if (childs.isEmpty()) {
            return;
        }

        // The indent grows by prefixing "| ": "+- " at depth one, "| +- " at depth two, "| | +- "
        // at depth three.
        final String deeperString = "| " + depthString;
        for (final RequestProfilerNode child : childs) {
            createTreeLine(sb, child, depthString);
            treeToString(child.getChildren(), sb, deeperString);
        }
    }

    private static void createTreeLine(@Nonnull final StringBuilder sb, @Nonnull final RequestProfilerNode node,
                                       @Nonnull final String depthString) {
        final String request = durationToString(node.getRequestDuration());
        final String callback = durationToString(node.getCallbackDuration());
        sb.append(request).append(callback).append(depthString).append(node.buildMethodName()).append('\n');
    }

    @Nonnull
    private static String durationToString(final long duration) {
        // Example: 120 becomes "120ms ", with the trailing space separating the columns.
        return duration + "ms ";
    }

    @Nonnull
    private static String pathToString(@Nonnull final List<RequestProfilerNode> path) {
        final StringBuilder sb = new StringBuilder("found long request path:\n");
        String arrow = "";
        for (final RequestProfilerNode node : path) {
            sb.append(arrow).append(node.buildMethodName());
            arrow = " > ";
        }
        sb.append('\n');
        return sb.toString();
    }

}
