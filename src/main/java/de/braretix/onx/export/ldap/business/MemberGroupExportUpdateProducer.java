/*
 * Sends member-group update actions to a Kafka topic as plain string key/value records, keyed by
 * the member group's id. publish wraps the id in a key object, and send turns the key and action
 * into a record and hands it to the producer with a shared callback that logs failures. Without a
 * producer, every publish does nothing.
 */
package de.braretix.onx.export.ldap.business;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.export.ldap.model.MemberGroupUpdateAction;
import de.braretix.onx.export.ldap.model.MemberGroupUpdateKafkaKey;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public class MemberGroupExportUpdateProducer {

    private static final String TOPIC = "just.export.memberGroupUpdates";

    /**
     * Logs only when the exception is non-null, so successful sends stay silent. It reads LOG only
     * when invoked, after class initialization has set it, so declaring LOG below is harmless.
     */
    private static final Callback LOG_ERROR_CALLBACK = new Callback() {
        @Override
        public void onCompletion(final RecordMetadata metadata, final Exception exception) {
            if (exception != null) {
                LOG.error("Could not publish role change event", exception);
            }
        }
    };

    private static final Logger LOG = LoggerFactory.getLogger(MemberGroupExportUpdateProducer.class);
    /**
     * May be null, which turns publishing off.
     */
    @CheckForNull
    private final KafkaCleaningProducer<String, String> _producer;

    public MemberGroupExportUpdateProducer(final @Nullable KafkaCleaningProducer<String, String> producer) {
        _producer = producer;
    }

    public void publish(final EntityId memberGroupId, final MemberGroupUpdateAction updateAction) {
        send(new MemberGroupUpdateKafkaKey(memberGroupId), updateAction);
    }

    private void send(final MemberGroupUpdateKafkaKey key, final MemberGroupUpdateAction msg) {
        if (_producer != null) {
            // Key and action go out as their toString results, so those string forms are what
            // consumers of the topic read.
            _producer.send(new ProducerRecord<>(TOPIC, key.toString(), msg.toString()), LOG_ERROR_CALLBACK);
        }
    }
}
