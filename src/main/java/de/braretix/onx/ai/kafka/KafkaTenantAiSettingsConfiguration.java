/*
 * Provides a Kafka listener container factory for tenant AI settings. It reuses the shared default
 * consumer properties and overrides only the consumer group and the string deserializer delegates.
 */
package de.braretix.onx.ai.kafka;

import de.braretix.onx.kafka.KafkaConsumerConfig;

import java.util.Map;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.config.ConcurrentKafkaListenerContainerFactory;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.support.serializer.ErrorHandlingDeserializer;

@Configuration
public class KafkaTenantAiSettingsConfiguration {

  private final KafkaConsumerConfig _kafkaConsumerConfig;

  KafkaTenantAiSettingsConfiguration(final KafkaConsumerConfig kafkaConsumerConfig) {
    _kafkaConsumerConfig = kafkaConsumerConfig;
  }

  /**
   * Referenced by name from KafkaTenantAiSettingsConsumer: the tenants topic as string keys and
   * JSON strings (a null value is a tombstone).
   */
  @Bean
  public ConcurrentKafkaListenerContainerFactory<String, String> tenantAiSettingsListenerContainerFactory() {
    final Map<String, Object> props = _kafkaConsumerConfig.defaultConsumerConfig();
    // A dedicated group id lets this listener track its own offsets, apart from other consumers of
    // the same topic.
    props.put(ConsumerConfig.GROUP_ID_CONFIG, "just.toro.tenantAiSettingsConsumer");
    // These keys name the delegates that ErrorHandlingDeserializer wraps. They only apply where
    // that class is the configured deserializer.
    props.put(ErrorHandlingDeserializer.KEY_DESERIALIZER_CLASS, StringDeserializer.class);
    props.put(ErrorHandlingDeserializer.VALUE_DESERIALIZER_CLASS, StringDeserializer.class);
    final var factory = new ConcurrentKafkaListenerContainerFactory<String, String>();
    // No concurrency or error handler is set, so the container defaults apply.
    factory.setConsumerFactory(new DefaultKafkaConsumerFactory<>(props));
    return factory;
  }
}
