// Stand-in for the maker's Kafka client library (not served by any registry): a Kafka producer that
// can refill a compacted topic and remove the keys the refill did not send again.
package de.braretix.kafka.client;

import org.apache.kafka.clients.producer.Producer;

public interface KafkaCleaningProducer<K, V> extends Producer<K, V> {

    /**
     * Starts a refill of the topic: from now on the keys sent to it are noted until the returned
     * state is finished or closed.
     */
    KafkaCleaningProducerState<K> beginRefill(String topic);
}
