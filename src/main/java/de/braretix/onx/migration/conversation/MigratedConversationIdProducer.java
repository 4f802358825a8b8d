package de.braretix.onx.migration.conversation;

import de.braretix.onx.message.shared.model.ConversationId;

import java.util.concurrent.ExecutionException;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Publishes each conversation id mapping from the migration to the "just.migration.item" topic.
 */
@Service
public class MigratedConversationIdProducer {
    private static final Logger LOG = LoggerFactory.getLogger(MigratedConversationIdProducer.class);
    /**
     * Kafka runs this callback on its I/O thread after a send; failures are logged here and also
     * reported to the caller of send.
     */
    private static final Callback LOG_ERROR_CALLBACK = (metadata, exception) -> {
        if (exception != null) {
            LOG.error("Could not publish entry from conversation id migration", exception);
        }
    };

    private final Producer<String, String> _producer;

    public MigratedConversationIdProducer(final Producer<String, String> producer) {
        _producer = producer;
    }

    public void send(final String originalId, final ConversationId migratedId) {
        // Keyed by the original id, and the value is the new id as a string. The send waits for
        // the broker to acknowledge the record.
        try {
            _producer.send(new ProducerRecord<>("just.migration.item", originalId, migratedId.asString()), LOG_ERROR_CALLBACK).get();
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while publishing entry from conversation id migration", e);
        } catch (final ExecutionException e) {
            throw new IllegalStateException("Could not publish entry from conversation id migration", e.getCause());
        }
    }

}
