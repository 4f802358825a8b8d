// Shared by the stand-ins of stubs/servers that learn their state from the program's own Kafka
// topics (as the services they stand in for do) or publish on the topics the program consumes.

import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;

final class StandInKafka {

    private final String _bootstrapServers;
    private final KafkaProducer<String, String> _producer;

    StandInKafka(final String bootstrapServers) {
        _bootstrapServers = bootstrapServers;
        final Properties properties = new Properties();
        properties.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServers);
        _producer = new KafkaProducer<>(properties, new StringSerializer(), new StringSerializer());
    }

    /** Sends the record (a null value is a tombstone) and waits until the broker has it. */
    void send(final String topic, final String key, final String value) {
        try {
            _producer.send(new ProducerRecord<>(topic, key, value)).get();
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while sending to " + topic, e);
        } catch (final java.util.concurrent.ExecutionException e) {
            throw new IllegalStateException("could not send to " + topic + ": " + e.getCause(), e);
        }
    }

    /**
     * Reads the topics from their beginning on a thread of its own (a fresh consumer group with
     * nothing committed, as the state is kept in memory only) and hands each record to the
     * handler; a record the handler refuses is logged and skipped.
     */
    Feed follow(final String name, final List<String> topics, final Consumer<ConsumerRecord<String, String>> handler) {
        final Feed feed = new Feed(name, topics, handler);
        Thread.ofPlatform().name(name + "-feed").daemon(true).start(feed);
        return feed;
    }

    final class Feed implements Runnable {

        private final String _name;
        private final List<String> _topics;
        private final Consumer<ConsumerRecord<String, String>> _handler;
        private volatile boolean _running;

        private Feed(final String name, final List<String> topics, final Consumer<ConsumerRecord<String, String>> handler) {
            _name = name;
            _topics = topics;
            _handler = handler;
        }

        /** True while the consumer polls the broker (its partitions may move between its polls). */
        boolean isRunning() {
            return _running;
        }

        @Override
        public void run() {
            final Properties properties = new Properties();
            properties.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, _bootstrapServers);
            properties.put(ConsumerConfig.GROUP_ID_CONFIG, _name + "-stand-in-" + UUID.randomUUID());
            properties.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
            properties.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, "false");
            // Topics the program creates later are picked up within seconds.
            properties.put(ConsumerConfig.METADATA_MAX_AGE_CONFIG, "5000");
            try (KafkaConsumer<String, String> consumer =
                     new KafkaConsumer<>(properties, new StringDeserializer(), new StringDeserializer())) {
                consumer.subscribe(_topics);
                while (!Thread.currentThread().isInterrupted()) {
                    for (final ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(200))) {
                        try {
                            _handler.accept(record);
                        } catch (final RuntimeException e) {
                            System.err.printf("%s: skipped %s-%d@%d (%s): %s%n", _name, record.topic(), record.partition(),
                                record.offset(), record.key(), e);
                        }
                    }
                    _running = true;
                }
            } catch (final RuntimeException e) {
                System.err.println(_name + ": the Kafka feed stopped: " + e);
            } finally {
                _running = false;
            }
        }
    }
}
