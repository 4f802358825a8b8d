package de.braretix.onx.push.business.util;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Simple class for Exponential Backoff
 */
@ParametersAreNonnullByDefault
public class ExponentialBackoff {

    private final long _initialInterval;
    private final double _multiplier;

    /**
     * Creates a exponential backoff
     * @param initialInterval the initial backoff in ms
     * @param multiplier the multiplier for the next interval
     */
    public ExponentialBackoff(long initialInterval, double multiplier) {
        _initialInterval = initialInterval;
        _multiplier = multiplier;
    }

    /**
     * Calculates the next interval in ms.
     * @param currentRetryCount the current retry count (starts at 0)
     * @return the next retry interval in ms.
     */
    public long nextInterval(int currentRetryCount) {
        // The interval is initialInterval * multiplier^retryCount, truncated to a long. For
        // example, 1000 ms and 2.0 give 1000, 2000 and 4000 for counts 0, 1 and 2. Results beyond
        // the long range become Long.MAX_VALUE.
        return (long) (Math.pow(_multiplier, currentRetryCount) * _initialInterval);
    }

}
