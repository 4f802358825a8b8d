// Stand-in for the maker's notification client library (not served by any registry): sends
// notifications as JSON over Kafka.
package de.braretix.notificationclient;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.notificationclient.model.Notification;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tools.jackson.databind.json.JsonMapper;

/**
 * Topic {@value #TOPIC}; key: the notification id; value: the notification as JSON.
 */
public class NotificationKafkaProducer implements NotificationProducer {

    public static final String TOPIC = "notifications";

    private static final Logger LOG = LoggerFactory.getLogger(NotificationKafkaProducer.class);
    private static final JsonMapper JSON = JsonMapper.builder().build();

    private final KafkaCleaningProducer<String, String> _producer;

    public NotificationKafkaProducer(final KafkaCleaningProducer<String, String> producer) {
        _producer = producer;
    }

    @Override
    public void dispatchNotification(final Notification notification) {
        if (notification.getReceivers().isEmpty()) {
            throw new AssertionError("Notification without receivers: " + notification);
        }
        if (notification.getDefaultTitle() == null || notification.getDefaultText() == null) {
            throw new AssertionError("Notification without title or text: " + notification);
        }
        final String key = notification.getId().toString();
        _producer.send(new ProducerRecord<>(TOPIC, key, JSON.writeValueAsString(notification)), (metadata, exception) -> {
            if (exception != null) {
                LOG.error("Could not send notification {}", notification, exception);
            }
        });
    }
}
