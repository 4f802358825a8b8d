// Stand-in for the maker's permission client library (not served by any registry): what the
// permission Kafka producers share, sending JSON records to one compacted topic.
package de.braretix.permission.client.kafka;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.kafka.client.KafkaCleaningProducerState;
import de.braretix.permission.client.PermissionOffsetChecker;

import java.time.Clock;
import java.util.List;
import java.util.concurrent.Future;
import java.util.function.Predicate;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tools.jackson.databind.json.JsonMapper;

/**
 * Without a Kafka producer (Kafka switched off) nothing is sent, and the returned
 * {@link WaitForOffsets} has nothing to wait for.
 */
abstract class PermissionKafkaPublisher {

    private static final Logger LOG = LoggerFactory.getLogger(PermissionKafkaPublisher.class);

    static final JsonMapper JSON = JsonMapper.builder().build();

    private final @Nullable KafkaCleaningProducer<String, String> _producer;
    private final PermissionOffsetChecker _offsetChecker;
    private final Clock _clock;
    private final String _topic;

    PermissionKafkaPublisher(final @Nullable KafkaCleaningProducer<String, String> producer,
                             final PermissionOffsetChecker offsetChecker,
                             final Clock clock,
                             final String topic) {
        _producer = producer;
        _offsetChecker = offsetChecker;
        _clock = clock;
        _topic = topic;
    }

    /**
     * Sends the value, or a tombstone for a null value, under the key.
     */
    final WaitForOffsets send(final String key, final @Nullable String value) {
        if (_producer == null) {
            LOG.warn("No Kafka producer, {} not sent to {}", key, _topic);
            return new WaitForOffsets(List.of(), _offsetChecker, _clock);
        }
        final Future<RecordMetadata> sent =
            _producer.send(new ProducerRecord<>(_topic, null, _clock.millis(), key, value), (metadata, exception) -> {
                if (exception != null) {
                    LOG.error("Could not send {} to {}", key, _topic, exception);
                }
            });
        return new WaitForOffsets(List.of(sent), _offsetChecker, _clock);
    }

    /**
     * Runs the action, which sends everything again, as a refill of the topic; afterwards the keys
     * matching cleanedKeys that were not sent again are removed.
     */
    final void refill(final Predicate<String> cleanedKeys, final Runnable republishAction) {
        if (_producer == null) {
            LOG.warn("No Kafka producer, {} not republished", _topic);
            return;
        }
        try (KafkaCleaningProducerState<String> state = _producer.beginRefill(_topic)) {
            republishAction.run();
            state.finishRefill(cleanedKeys);
        }
    }
}
