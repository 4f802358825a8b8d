// Stand-in for the maker's toolbox library (not served by any registry): times nested method calls
// (AspectJ join points) per thread and logs the call tree of slow outermost calls.
package de.braretix.toolbox.performance;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.ProceedingJoinPoint;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Measures advised calls. Calls made inside an advised call on the same thread are recorded
 * beneath it; repeated calls of the same method at the same place are summed up (count and
 * time). When the outermost call returns and took at least the total threshold, its call tree is
 * logged at INFO, at WARN from the warn threshold on. Calls faster than the method threshold are
 * left out of the tree. The settings are global.
 */
public final class PerformanceLogger {

    private static final Logger LOG = LoggerFactory.getLogger(PerformanceLogger.class);

    private static final ThreadLocal<Node> CURRENT = new ThreadLocal<>();

    private static volatile boolean _enabled;
    private static volatile long _thresholdTotalNanos;
    private static volatile long _thresholdWarnNanos = Long.MAX_VALUE;
    private static volatile long _thresholdMethodNanos;

    private PerformanceLogger() {
    }

    public static void setPerformanceLoggerEnabled(final boolean enabled) {
        _enabled = enabled;
    }

    /**
     * @param nanos outermost calls at least this long are logged at INFO
     */
    public static void setThresholdTotalNanos(final long nanos) {
        _thresholdTotalNanos = nanos;
    }

    /**
     * @param nanos outermost calls at least this long are logged at WARN
     */
    public static void setThresholdWarnNanos(final long nanos) {
        _thresholdWarnNanos = nanos;
    }

    /**
     * @param nanos inner calls shorter than this (summed per method and place) are left out of the
     *              logged tree
     */
    public static void setThresholdMethodNanos(final long nanos) {
        _thresholdMethodNanos = nanos;
    }

    /**
     * Proceeds with the join point and records how long it took.
     *
     * @return the join point's result
     * @throws Throwable whatever the join point throws
     */
    public static @Nullable Object logJoinPoint(final ProceedingJoinPoint joinPoint) throws Throwable {
        if (!_enabled) {
            return joinPoint.proceed();
        }
        final Node parent = CURRENT.get();
        final String name = joinPoint.getSignature().toShortString();
        final Node node = parent == null ? new Node(null, name) : parent.child(name);
        node._count++;
        CURRENT.set(node);
        final long start = System.nanoTime();
        try {
            return joinPoint.proceed();
        } finally {
            node._nanos += System.nanoTime() - start;
            if (parent == null) {
                CURRENT.remove();
                report(node);
            } else {
                CURRENT.set(parent);
            }
        }
    }

    private static void report(final Node root) {
        final boolean warn = root._nanos >= _thresholdWarnNanos;
        if (!warn && root._nanos < _thresholdTotalNanos) {
            return;
        }
        if (warn ? !LOG.isWarnEnabled() : !LOG.isInfoEnabled()) {
            return;
        }
        final StringBuilder text = new StringBuilder("slow call:");
        root.appendTo(text, 0, _thresholdMethodNanos);
        if (warn) {
            LOG.warn(text.toString());
        } else {
            LOG.info(text.toString());
        }
    }

    /**
     * One method at one place of the call tree of the current outermost call.
     */
    private static final class Node {

        private final @Nullable Node _parent;
        private final String _name;
        private final Map<String, Node> _children = new LinkedHashMap<>();
        private int _count;
        private long _nanos;

        Node(@Nullable final Node parent, final String name) {
            _parent = parent;
            _name = name;
        }

        Node child(final String name) {
            return _children.computeIfAbsent(name, n -> new Node(this, n));
        }

        void appendTo(final StringBuilder text, final int depth, final long thresholdNanos) {
            text.append('\n');
            for (int i = 0; i < depth; i++) {
                text.append("  ");
            }
            text.append(TimeUnit.NANOSECONDS.toMillis(_nanos)).append(" ms ").append(_name);
            if (_count > 1) {
                text.append(" (").append(_count).append(" calls)");
            }
            for (final Node child : _children.values()) {
                if (child._nanos >= thresholdNanos) {
                    child.appendTo(text, depth + 1, thresholdNanos);
                }
            }
        }
    }
}
