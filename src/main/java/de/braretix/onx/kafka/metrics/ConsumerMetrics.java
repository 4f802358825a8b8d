/*
 * Wraps a copied snapshot of a Kafka consumer's metrics map and extracts the three record-lag
 * figures into a LagMetrics; toString lists every metric as name and value.
 */
package de.braretix.onx.kafka.metrics;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.kafka.common.Metric;
import org.apache.kafka.common.MetricName;

public class ConsumerMetrics {

    private final ImmutableSet<MetricName> _keySet;
    private final ImmutableMap<MetricName, ? extends Metric> _metrics;

    public ConsumerMetrics(final Map<MetricName, ? extends Metric> metrics) {
        _metrics = ImmutableMap.copyOf(metrics);
        _keySet = _metrics.keySet();
    }

    /**
     * Each value is looked up by metric name alone and becomes NaN when absent. The constructor
     * order is current, average, maximum, which differs from the lookup order.
     */
    public LagMetrics getLagMetrics() {
        Double avgLag = unwrapOptional(findByName(LagMetrics.KEY_LAG_AVG));
        Double currentLag = unwrapOptional(findByName(LagMetrics.KEY_LAG_NOW));
        Double maxLag = unwrapOptional(findByName(LagMetrics.KEY_LAG_MAX));
        return new LagMetrics(currentLag, avgLag, maxLag);
    }

    @Override
    public String toString() {
        return _metrics.entrySet()
                .stream()
                .map(entry -> entry.getKey().name() + ": " + entry.getValue().metricValue().toString())
                .collect(Collectors.joining(",\n"));
    }

    private Double unwrapOptional(final Optional<Metric> metric) {
        return metric.map(it -> (Double) it.metricValue()).orElse(Double.NaN);
    }

    /**
     * Linear scan that ignores the metric group and tags, so when several metrics share a name,
     * the first in the copied map's iteration order wins.
     */
    private Optional<Metric> findByName(final String name) {
        Optional<MetricName> key = _keySet.stream()
                .filter(metricName -> name.equals(metricName.name()))
                .findFirst();
        return key.map(_metrics::get);
    }
}
