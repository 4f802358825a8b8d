/*
 * Takes a copy of a Kafka metric map and turns the three lag metrics into a LagMetrics value.
 * getLagMetrics looks up each metric by its plain name through findByName, and unwrapOptional
 * turns a missing metric into NaN. toString renders every entry as "name: value", joined by a
 * comma and newline.
 */
package de.braretix.onx.kafka.metrics;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.common.Metric;
import org.apache.kafka.common.MetricName;

/**
 * Encapsulates the metrics:
 * records-lag-max
 * records-lag-avg
 * records-lag
 */

@ParametersAreNonnullByDefault
public class ConsumerMetrics {

    private final ImmutableSet<MetricName> _keySet;
    private final ImmutableMap<MetricName, ? extends Metric> _metrics;

    public ConsumerMetrics(Map<MetricName, ? extends Metric> metrics) {
        super();

        _metrics = ImmutableMap.copyOf(metrics);
        // The key set is kept so that findByName can stream over the names without rebuilding them
        // on each lookup.
        _keySet = _metrics.keySet();
    }

    @Nonnull
    public LagMetrics getLagMetrics() {
        Double avgLag = unwrapOptional(findByName(LagMetrics.KEY_LAG_AVG));
        Double currentLag = unwrapOptional(findByName(LagMetrics.KEY_LAG_NOW));
        Double maxLag = unwrapOptional(findByName(LagMetrics.KEY_LAG_MAX));

        return new LagMetrics(currentLag, avgLag, maxLag);
    }

    @Override
    public String toString() {
        return _metrics
            .entrySet()
            .stream()
            .map(entry -> entry.getKey().name() + ": " + entry.getValue().metricValue().toString())
            .collect(Collectors.joining(",\n"));
    }

    @Nonnull
    private Double unwrapOptional(Optional<Metric> metric) {
        // metricValue() must return a Double here, or the cast throws ClassCastException.
        return metric.map(it -> (Double) it.metricValue()).orElse(Double.NaN);
    }

    @Nonnull
    private Optional<Metric> findByName(String name) {
        // Only the name part is compared and the first match in iteration order wins.
        Optional<MetricName> key = _keySet.stream().filter(metricName -> name.equals(metricName.name())).findFirst();
        return key.map(_metrics::get);
    }
}
