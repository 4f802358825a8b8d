// Stand-in for the maker's permission client library (not served by any registry): publishes the
// application's permission configs to the permission service when the application context is up.
package de.braretix.permission.client.kafka;

import com.google.common.collect.ImmutableMap;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Topic {@value #TOPIC}; key: the item type a config is for; value: the config JSON as given by
 * {@link #getConfig()}. Without a Kafka producer nothing is published.
 */
public abstract class PermissionConfigProducer implements ApplicationListener<ContextRefreshedEvent> {

    public static final String TOPIC = "permission.config";

    private static final Logger LOG = LoggerFactory.getLogger(PermissionConfigProducer.class);

    private final @Nullable Producer<String, String> _producer;

    protected PermissionConfigProducer(final @Nullable Producer<String, String> producer) {
        _producer = producer;
    }

    /**
     * The configs by item type, each a JSON document.
     */
    public abstract ImmutableMap<String, String> getConfig() throws PermissionConfigNotAvailableException;

    @Override
    public void onApplicationEvent(final ContextRefreshedEvent event) {
        publishConfig();
    }

    public void publishConfig() {
        if (_producer == null) {
            LOG.warn("No Kafka producer, permission config of {} not published", getClass().getSimpleName());
            return;
        }
        final ImmutableMap<String, String> config;
        try {
            config = getConfig();
        } catch (final PermissionConfigNotAvailableException e) {
            LOG.error("Permission config of {} not published", getClass().getSimpleName(), e);
            return;
        }
        config.forEach((itemType, json) -> _producer.send(new ProducerRecord<>(TOPIC, itemType, json), (metadata, exception) -> {
            if (exception != null) {
                LOG.error("Could not publish the permission config for {}", itemType, exception);
            }
        }));
    }
}
