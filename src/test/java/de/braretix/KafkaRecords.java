/*
 * Assigns all partitions of a topic directly and rewinds them to the start. It then polls until
 * each position reaches the end offset taken before reading, and keeps the values whose key
 * matches. Auto commit is off, so no offsets are stored.
 */
package de.braretix;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;

/**
 * Reads what a topic holds, from its start, without joining a consumer group.
 */
public final class KafkaRecords {

    private KafkaRecords() {
    }

    /** The values of the records with the given key, oldest first. */
    public static List<String> valuesOf(final String bootstrapServers, final String topic, final String key) {
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(Map.of("bootstrap.servers", bootstrapServers,
                "enable.auto.commit", "false"), new StringDeserializer(), new StringDeserializer())) {
            final List<TopicPartition> partitions = consumer.partitionsFor(topic).stream()
                .map(info -> new TopicPartition(info.topic(), info.partition())).toList();
            final List<String> values = new ArrayList<>();
            // With no partitions there is nothing to assign, and the result is empty.
            if (partitions.isEmpty()) {
                return values;
            }
            consumer.assign(partitions);
            consumer.seekToBeginning(partitions);
            // End offsets are fixed here, so records written later are not awaited. A partition
            // with end offset 5 is done once offsets 0 to 4 are read and its position is 5.
            final Map<TopicPartition, Long> end = consumer.endOffsets(partitions);
            while (partitions.stream().anyMatch(p -> consumer.position(p) < end.get(p))) {
                for (final ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(500))) {
                    // Records without a key never match, since equals returns false for null.
                    if (key.equals(record.key())) {
                        values.add(record.value());
                    }
                }
            }
            return values;
        }
    }
}
