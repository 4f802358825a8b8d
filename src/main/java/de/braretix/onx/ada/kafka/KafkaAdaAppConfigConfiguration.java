/*
 * Builds the listener container factory named adaAppConfigListenerContainerFactory, which the app
 * config listener selects by name. It starts from the shared default consumer properties, fixes
 * the consumer group and sets string delegates for key and value. It then wraps these properties
 * in a consumer factory.
 */
package de.braretix.onx.ada.kafka;

import de.braretix.onx.kafka.KafkaConsumerConfig;

import java.util.Map;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.annotation.EnableKafka;
import org.springframework.kafka.config.ConcurrentKafkaListenerContainerFactory;
import org.springframework.kafka.core.ConsumerFactory;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;

@Configuration
@EnableKafka
public class KafkaAdaAppConfigConfiguration {

    private final KafkaConsumerConfig _kafkaConsumerConfig;

    KafkaAdaAppConfigConfiguration(final KafkaConsumerConfig kafkaConsumerConfig) {
        _kafkaConsumerConfig = kafkaConsumerConfig;
    }

    /**
     * This is not a bean and runs when the container factory bean is created. The group id equals
     * the listener id, which Spring Kafka also uses as the group id by default.
     */
    public ConsumerFactory<String, String> createConsumerFactory() {
        final Map<String, Object> props = _kafkaConsumerConfig.defaultConsumerConfig();

        props.put(ConsumerConfig.GROUP_ID_CONFIG, "just.toro.appConfigConsumer");

        // Spring Kafka's ErrorHandlingDeserializer reads these keys to find the deserializer it
        // wraps. Both key and value are read as plain strings, matching the String parameters of
        // the listener.
        props.put("spring.deserializer.key.delegate.class", StringDeserializer.class);
        props.put("spring.deserializer.value.delegate.class", StringDeserializer.class);

        return new DefaultKafkaConsumerFactory<>(props);
    }

    @Bean
    public ConcurrentKafkaListenerContainerFactory<String, String> adaAppConfigListenerContainerFactory() {
        final ConcurrentKafkaListenerContainerFactory<String, String> factory = new ConcurrentKafkaListenerContainerFactory<>();
        factory.setConsumerFactory(createConsumerFactory());
        return factory;
    }
}
