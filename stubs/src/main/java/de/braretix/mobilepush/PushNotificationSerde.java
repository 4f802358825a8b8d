// Stand-in for the maker's mobile push library (not served by any registry): the Kafka serde for
// mobile push records, JSON in UTF-8.
package de.braretix.mobilepush;

import de.braretix.mobilepush.model.PushNotification;

import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.serialization.Serde;
import org.apache.kafka.common.serialization.Serializer;

import tools.jackson.core.JacksonException;
import tools.jackson.databind.json.JsonMapper;

public enum PushNotificationSerde implements Serde<PushNotification> {

    INSTANCE;

    private static final JsonMapper MAPPER = JsonMapper.builder().build();

    @Override
    public Serializer<PushNotification> serializer() {
        return (topic, pushNotification) -> {
            if (pushNotification == null) {
                return null;
            }
            try {
                return MAPPER.writeValueAsBytes(pushNotification);
            } catch (final JacksonException e) {
                throw new SerializationException("Could not serialize push notification for topic " + topic, e);
            }
        };
    }

    @Override
    public Deserializer<PushNotification> deserializer() {
        return (topic, data) -> {
            if (data == null) {
                return null;
            }
            try {
                return MAPPER.readValue(data, PushNotification.class);
            } catch (final JacksonException e) {
                throw new SerializationException("Could not deserialize push notification from topic " + topic, e);
            }
        };
    }
}
