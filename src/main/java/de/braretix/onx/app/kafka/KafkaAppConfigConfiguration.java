/*
 * Builds the Kafka listener container factory that KafkaAppConfigKafkaConsumer names in its
 * containerFactory attribute. The bean method appConfigListenerContainerFactory calls
 * createConsumerFactory, which starts from the shared default consumer properties and adds a group
 * id plus String delegates for key and value.
 */
package de.braretix.onx.app.kafka;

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
import org.springframework.kafka.support.serializer.ErrorHandlingDeserializer;

@Configuration
@EnableKafka
public class KafkaAppConfigConfiguration {
  private final KafkaConsumerConfig _kafkaConsumerConfig;

  KafkaAppConfigConfiguration(final KafkaConsumerConfig kafkaConsumerConfig) {
    _kafkaConsumerConfig = kafkaConsumerConfig;
  }

  /**
   * Not a bean, so each call returns a new DefaultKafkaConsumerFactory. The map from
   * defaultConsumerConfig is written to directly, so it must be mutable.
   */
  public ConsumerFactory<String, String> createConsumerFactory() {
    final Map<String, Object> props = _kafkaConsumerConfig.defaultConsumerConfig();

    props.put(ConsumerConfig.GROUP_ID_CONFIG, "just.toro.appConfigConsumer");
    // These name the delegates that ErrorHandlingDeserializer wraps, and they take effect where
    // the default properties choose ErrorHandlingDeserializer as the key and value deserializer.
    props.put(ErrorHandlingDeserializer.KEY_DESERIALIZER_CLASS, StringDeserializer.class);
    props.put(ErrorHandlingDeserializer.VALUE_DESERIALIZER_CLASS, StringDeserializer.class);

    return new DefaultKafkaConsumerFactory<>(props);
  }

  /**
   * The method name is the bean name that the listener's containerFactory attribute refers to.
   */
  @Bean
  public ConcurrentKafkaListenerContainerFactory<String, String> appConfigListenerContainerFactory() {
    final var factory = new ConcurrentKafkaListenerContainerFactory<String, String>();

    factory.setConsumerFactory(createConsumerFactory());

    return factory;
  }
}
