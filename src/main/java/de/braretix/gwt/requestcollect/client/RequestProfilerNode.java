/*
 * Holds one profiled request: its creation time, the time the response returned, the time its
 * callback finished, and links to its parent and children. The constructor adds the new node to
 * its parent, so the tree grows as nodes are created. Each timestamp is set only once, and a
 * second attempt throws. Durations are meaningful only after both of their timestamps have been
 * set, because the unset marks stay at -1.
 */
package de.braretix.gwt.requestcollect.client;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

final class RequestProfilerNode {
    final String _methodName;
    private boolean _failure = false;
    private boolean _requestReturned = false;
    private final long _start;
    /**
     * -1 until requestReturned sets it; _finish below works the same way.
     */
    private long _return = -1;
    private boolean _callbackFinished = false;
    private long _finish = -1;
    private final RequestProfilerNode _parentNode;
    private final List<RequestProfilerNode> _children = new LinkedList<>();

    RequestProfilerNode(@Nonnull final String methodName, @Nullable final RequestProfilerNode parentNode) {
        this._parentNode = parentNode;
        this._start = now();
        this._methodName = methodName;
        if (_parentNode != null) {
            _parentNode.addChild(this);
        }
    }

    private void addChild(@Nonnull final RequestProfilerNode requestProfilerNode) {
        _children.add(requestProfilerNode);
    }

    void requestReturned(final boolean failure) {
        if (_requestReturned) {
            throw new IllegalStateException("request (" + _methodName + ") allready returned");
        }
        this._return = now();
        this._failure = failure;
        _requestReturned = true;
    }

    void callbackFinished() {
        if (_callbackFinished) {
            throw new IllegalStateException("callback (" + _methodName + ") already finished");
        }
        this._finish = now();
        _callbackFinished = true;
    }

    /**
     * Recursive: a node counts as finished only when its own callback and those of all its
     * descendants have ended.
     */
    boolean isFinished() {
        if (!_callbackFinished) {
            return false;
        }

        for (final RequestProfilerNode child : _children) {
            if (!child.isFinished()) {
                return false;
            }
        }
        return true;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    @Nonnull
    public String buildMethodName() {
        // Example: a failed "Foo.bar" is shown as "Foo.bar(onFailure)".
        return (_failure) ? (_methodName + "(onFailure)") : _methodName;
    }

    @Nonnull
    LinkedList<RequestProfilerNode> getPath() {
        RequestProfilerNode currentNode = this;
        final LinkedList<RequestProfilerNode> path = new LinkedList<>();
        path.addFirst(currentNode);
        while (currentNode._parentNode != null) {
            currentNode = currentNode._parentNode;
            path.addFirst(currentNode);
        }
        return path;
    }

    long getCallbackDuration() {
        return _finish - _return;
    }

    long getRequestDuration() {
        return _return - _start;
    }

    @Nonnull
    List<RequestProfilerNode> getChildren() {
        // Returns an unmodifiable snapshot, so callers cannot add children; those are added only
        // through the constructor.
        return List.copyOf(_children);
    }
}
