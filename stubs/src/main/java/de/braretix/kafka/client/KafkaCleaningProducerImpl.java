// Stand-in for the maker's Kafka client library (not served by any registry): wraps a Kafka
// producer of string keys and values and cleans refilled topics by reading them back.
package de.braretix.kafka.client;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerGroupMetadata;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.KafkaException;
import org.apache.kafka.common.Metric;
import org.apache.kafka.common.MetricName;
import org.apache.kafka.common.PartitionInfo;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.metrics.KafkaMetric;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends through the delegate. While a refill of a topic runs, the keys sent to it are noted; on
 * finishRefill each partition is read from the start with a consumer from the factory, and every key
 * whose latest record is not a tombstone and that was not sent during the refill gets one.
 */
public class KafkaCleaningProducerImpl implements KafkaCleaningProducer<String, String> {

    private static final Logger LOG = LoggerFactory.getLogger(KafkaCleaningProducerImpl.class);
    private static final Duration POLL_TIMEOUT = Duration.ofMillis(500);

    private final Producer<String, String> _delegate;
    private final Function<TopicPartition, Consumer<String, ?>> _consumerFactory;
    private final List<Refill> _refills = new CopyOnWriteArrayList<>();

    public KafkaCleaningProducerImpl(final Producer<String, String> delegate,
                                     final Function<TopicPartition, Consumer<String, ?>> consumerFactory) {
        _delegate = delegate;
        _consumerFactory = consumerFactory;
    }

    /**
     * A consumer of string keys, assigned to the one partition, that reads values as raw bytes
     * (cleaning only needs to know whether a value is a tombstone).
     */
    public static Consumer<String, ?> createStringConsumer(final TopicPartition partition, final Properties properties) {
        final KafkaConsumer<String, byte[]> consumer =
            new KafkaConsumer<>(properties, new StringDeserializer(), new ByteArrayDeserializer());
        consumer.assign(List.of(partition));
        return consumer;
    }

    @Override
    public KafkaCleaningProducerState<String> beginRefill(final String topic) {
        final Refill refill = new Refill(topic);
        _refills.add(refill);
        return refill;
    }

    @Override
    public Future<RecordMetadata> send(final ProducerRecord<String, String> record) {
        note(record);
        return _delegate.send(record);
    }

    @Override
    public Future<RecordMetadata> send(final ProducerRecord<String, String> record, final @Nullable Callback callback) {
        note(record);
        return _delegate.send(record, callback);
    }

    private void note(final ProducerRecord<String, String> record) {
        if (record.key() == null) {
            return;
        }
        for (final Refill refill : _refills) {
            if (refill._topic.equals(record.topic())) {
                refill._sentKeys.add(record.key());
            }
        }
    }

    @Override
    public void initTransactions() {
        _delegate.initTransactions();
    }

    @Override
    public void beginTransaction() {
        _delegate.beginTransaction();
    }

    @Override
    public void sendOffsetsToTransaction(final Map<TopicPartition, OffsetAndMetadata> offsets, final ConsumerGroupMetadata groupMetadata) {
        _delegate.sendOffsetsToTransaction(offsets, groupMetadata);
    }

    @Override
    public void commitTransaction() {
        _delegate.commitTransaction();
    }

    @Override
    public void abortTransaction() {
        _delegate.abortTransaction();
    }

    @Override
    public void registerMetricForSubscription(final KafkaMetric metric) {
        _delegate.registerMetricForSubscription(metric);
    }

    @Override
    public void unregisterMetricFromSubscription(final KafkaMetric metric) {
        _delegate.unregisterMetricFromSubscription(metric);
    }

    @Override
    public void flush() {
        _delegate.flush();
    }

    @Override
    public List<PartitionInfo> partitionsFor(final String topic) {
        return _delegate.partitionsFor(topic);
    }

    @Override
    public Map<MetricName, ? extends Metric> metrics() {
        return _delegate.metrics();
    }

    @Override
    public Uuid clientInstanceId(final Duration timeout) {
        return _delegate.clientInstanceId(timeout);
    }

    @Override
    public void close() {
        _delegate.close();
    }

    @Override
    public void close(final Duration timeout) {
        _delegate.close(timeout);
    }

    private final class Refill implements KafkaCleaningProducerState<String> {
        private final String _topic;
        private final Set<String> _sentKeys = ConcurrentHashMap.newKeySet();

        Refill(final String topic) {
            _topic = topic;
        }

        @Override
        public void finishRefill() {
            finishRefill(key -> true);
        }

        @Override
        public void finishRefill(final Predicate<String> cleanedKeys) {
            if (!_refills.contains(this)) {
                throw new IllegalStateException("Refill of " + _topic + " is already closed");
            }
            _delegate.flush();
            final Set<String> stale = new HashSet<>();
            for (final PartitionInfo partition : _delegate.partitionsFor(_topic)) {
                stale.addAll(liveKeys(new TopicPartition(_topic, partition.partition())));
            }
            stale.removeAll(_sentKeys);
            stale.removeIf(cleanedKeys.negate());
            LOG.debug("Refill of {} sent {} keys, removing {} stale keys", _topic, _sentKeys.size(), stale.size());
            final List<Future<RecordMetadata>> tombstones = stale.stream()
                .map(key -> _delegate.send(new ProducerRecord<String, String>(_topic, key, null)))
                .toList();
            _delegate.flush();
            for (final Future<RecordMetadata> tombstone : tombstones) {
                try {
                    tombstone.get();
                } catch (final InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new KafkaException("Interrupted while cleaning " + _topic, e);
                } catch (final ExecutionException e) {
                    throw new KafkaException("Could not clean " + _topic, e.getCause());
                }
            }
            close();
        }

        /**
         * The keys whose latest record in the partition, up to its current end, is not a tombstone.
         */
        private Set<String> liveKeys(final TopicPartition partition) {
            final Map<String, Boolean> live = new HashMap<>();
            try (Consumer<String, ?> consumer = _consumerFactory.apply(partition)) {
                final List<TopicPartition> partitions = List.of(partition);
                consumer.seekToBeginning(partitions);
                final long end = consumer.endOffsets(partitions).get(partition);
                while (consumer.position(partition) < end) {
                    for (final ConsumerRecord<String, ?> record : consumer.poll(POLL_TIMEOUT)) {
                        if (record.key() != null && record.offset() < end) {
                            live.put(record.key(), record.value() != null);
                        }
                    }
                }
            }
            final Set<String> keys = new HashSet<>();
            live.forEach((key, isLive) -> {
                if (isLive) {
                    keys.add(key);
                }
            });
            return keys;
        }

        @Override
        public void close() {
            _refills.remove(this);
        }
    }
}
