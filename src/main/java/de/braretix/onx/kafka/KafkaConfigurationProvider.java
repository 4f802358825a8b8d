package de.braretix.onx.kafka;

import java.util.Properties;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.common.serialization.Deserializer;

/**
 * A way to create Kafka consumer and producer with the same settings everywhere.
 *
 */
@ParametersAreNonnullByDefault
public interface KafkaConfigurationProvider
{
  /**
   * Returns the consumer config as a modifiable object for the given purpose.
   *
   * @param groupId id of the consumer group
   * @return the generated configuration or {@code null}
   */
  @CheckForNull
  Properties consumerConfig(String groupId);

  /**
   * Every factory here may return null. AbstractKafkaConsumer then logs a warning and does not
   * start.
   */
  @CheckForNull
  Consumer<String, String> stringConsumer(String groupId);

  /**
   * Takes groupId first and the auto.offset.reset strategy last.
   */
  @CheckForNull
  Consumer<String, String> stringConsumer(String groupId, int maxPollRecords, String autoResetOffsetStrategy);

  @CheckForNull
  Consumer<String, String> stringConsumer(String groupId, int maxPollRecords);

  @CheckForNull
  <K, V> Consumer<K, V> consumer(
      String groupId,
      Deserializer<K> keyDeserializer,
      Deserializer<V> valueDeserializer);

  /**
   * @return the generated configuration or {@code null}
   */
  @CheckForNull
  Properties manualConsumerConfig();

  /**
   * @return the generated configuration or {@code null}
   */
  @CheckForNull
  Properties producerConfig();
}
