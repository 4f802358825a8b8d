// Stand-in for the maker's Kafka client library (not served by any registry): one running refill
// of a compacted topic.
package de.braretix.kafka.client;

import java.util.function.Predicate;

/**
 * Between {@link KafkaCleaningProducer#beginRefill(String)} and {@link #finishRefill()} the
 * producer notes every key sent to the topic. {@link #finishRefill()} then sends a tombstone for
 * every key still live in the topic that was not sent again, so the topic holds exactly what was
 * refilled. {@link #close()} ends the refill; without a preceding finishRefill nothing is cleaned.
 */
public interface KafkaCleaningProducerState<K> extends AutoCloseable {

    /**
     * Ends the refill, cleaning every key of the topic that was not sent again.
     */
    void finishRefill();

    /**
     * Ends the refill, cleaning only the keys matching the predicate that were not sent again;
     * other keys stay.
     */
    void finishRefill(Predicate<K> cleanedKeys);

    @Override
    void close();
}
