/*
 * Spring configuration that builds the listener container factory named by
 * KafkaScimAttributesConsumer. It starts from the default consumer properties, adds a fixed group
 * id and String delegate deserializers for key and value, and wraps them in a consumer factory.
 */
package de.braretix.onx.scim.kafka;

import de.braretix.onx.kafka.KafkaConsumerConfig;

import java.util.Map;
import java.util.UUID;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.annotation.EnableKafka;
import org.springframework.kafka.config.ConcurrentKafkaListenerContainerFactory;
import org.springframework.kafka.core.ConsumerFactory;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;

@EnableKafka
@Configuration
public class KafkaScimAttributesConsumerConfig {

  private final KafkaConsumerConfig _kafkaConsumerConfig;

  KafkaScimAttributesConsumerConfig(final KafkaConsumerConfig kafkaConsumerConfig) {
    _kafkaConsumerConfig = kafkaConsumerConfig;
  }

  /**
   * Not registered as a bean: the bean method below calls it, and each call builds a separate
   * DefaultKafkaConsumerFactory from the properties it assembles.
   */
  public ConsumerFactory<UUID, ScimImportedAttributes> createConsumerFactory() {

    final Map<String, Object> props = _kafkaConsumerConfig.defaultConsumerConfig();
    // With a fixed group id, every instance of this service joins one consumer group and they
    // share the topic's partitions.
    props.put(ConsumerConfig.GROUP_ID_CONFIG, "just.import.mappedProfileAttributes");
    props.put("spring.deserializer.key.delegate.class", StringDeserializer.class);
    props.put("spring.deserializer.value.delegate.class", StringDeserializer.class);
    return new DefaultKafkaConsumerFactory<>(props);
  }

  @Bean
  public ConcurrentKafkaListenerContainerFactory<UUID, ScimImportedAttributes>
      scimMappedAttributesListenerContainerFactory() {
    final ConcurrentKafkaListenerContainerFactory<UUID, ScimImportedAttributes> factory =
        new ConcurrentKafkaListenerContainerFactory<>();
    factory.setConsumerFactory(createConsumerFactory());
    return factory;
  }
}
