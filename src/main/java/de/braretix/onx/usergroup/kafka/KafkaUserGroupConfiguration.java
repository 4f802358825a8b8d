/*
 * Builds the two Kafka listener container factories that the user group consumers name in their
 * @KafkaListener annotations. Both start from the shared default consumer properties and then set
 * their own consumer group and the delegate key and value deserializers read by Spring Kafka's
 * ErrorHandlingDeserializer. The group factory decodes values into UserGroup objects with
 * UserGroupDeserializer and delivers one record per call. The member factory keeps values as
 * strings and delivers each poll as one batch.
 */
package de.braretix.onx.usergroup.kafka;

import de.braretix.onx.kafka.KafkaConsumerConfig;
import de.braretix.onx.usergroup.model.UserGroup;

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
public class KafkaUserGroupConfiguration {

  private final KafkaConsumerConfig _kafkaConsumerConfig;

  KafkaUserGroupConfiguration(final KafkaConsumerConfig kafkaConsumerConfig) {
    _kafkaConsumerConfig = kafkaConsumerConfig;
  }

  /**
   * Not a bean itself; only userGroupListenerContainerFactory calls it. The map from
   * defaultConsumerConfig is modified in place before it is handed to the consumer factory.
   */
  public ConsumerFactory<String, UserGroup> createConsumerFactory() {
    final Map<String, Object> props = _kafkaConsumerConfig.defaultConsumerConfig();
    props.put(ConsumerConfig.GROUP_ID_CONFIG, "just.toro.userGroupConsumer");
    props.put(ErrorHandlingDeserializer.KEY_DESERIALIZER_CLASS, StringDeserializer.class);
    props.put(ErrorHandlingDeserializer.VALUE_DESERIALIZER_CLASS, UserGroupDeserializer.class);
    return new DefaultKafkaConsumerFactory<>(props);
  }

  @Bean
  public ConcurrentKafkaListenerContainerFactory<String, UserGroup> userGroupListenerContainerFactory() {
    final var factory = new ConcurrentKafkaListenerContainerFactory<String, UserGroup>();
    factory.setConsumerFactory(createConsumerFactory());
    return factory;
  }

  /**
   * Referenced by name from KafkaUserGroupMemberConsumer, which reads whole polls of string records.
   */
  @Bean
  public ConcurrentKafkaListenerContainerFactory<String, String> userGroupMemberListenerContainerFactory() {
    final Map<String, Object> props = _kafkaConsumerConfig.defaultConsumerConfig();
    props.put(ConsumerConfig.GROUP_ID_CONFIG, "just.toro.userGroupMemberConsumer");
    props.put(ErrorHandlingDeserializer.KEY_DESERIALIZER_CLASS, StringDeserializer.class);
    props.put(ErrorHandlingDeserializer.VALUE_DESERIALIZER_CLASS, StringDeserializer.class);
    final var factory = new ConcurrentKafkaListenerContainerFactory<String, String>();
    factory.setConsumerFactory(new DefaultKafkaConsumerFactory<>(props));
    // Batch mode makes the listener method receive a whole poll as ConsumerRecords instead of one
    // record per call.
    factory.setBatchListener(true);
    return factory;
  }
}
