/*
 * Immutable holder for a consumer's current, average and maximum record lag, together with the
 * Kafka metric names used to look them up. Values are NaN when ConsumerMetrics found no matching
 * metric.
 */
package de.braretix.onx.kafka.metrics;

public class LagMetrics {

    public static final String KEY_LAG_MAX = "records-lag-max";
    public static final String KEY_LAG_AVG = "records-lag-avg";
    public static final String KEY_LAG_NOW = "records-lag";

    public final double _currentLag;
    public final double _avgLag;
    public final double _maxLag;

    public LagMetrics(final double currentLag, final double avgLag, final double maxLag) {
        _currentLag = currentLag;
        _avgLag = avgLag;
        _maxLag = maxLag;
    }

    @Override
    public String toString() {
        return "LagMetrics{" + "currentLag=" + _currentLag + ", avgLag=" + _avgLag + ", maxLag=" + _maxLag + '}';
    }

}
