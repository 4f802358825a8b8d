/*
 * Turns the bootstrap servers and chunk size settings into Kafka client properties and clients.
 * Consumer requests pass through two private builders. manualConsumerConfig sets the servers,
 * manual commits, the reset strategy and max.poll.records, and consumerConfig adds group.id on top
 * of that. The private consumer method then wraps those properties in a KafkaConsumer with the
 * given deserializers. When a public overload gives no reset strategy, the builders fall back to
 * "earliest" and to the configured chunk size. Producer properties are built separately, and each
 * call creates a new Properties object that the caller may change.
 */
package de.braretix.onx.kafka.impl;

import com.google.common.base.MoreObjects;

import de.braretix.onx.kafka.KafkaConfigurationProvider;

import java.util.Properties;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Builds Kafka client properties from kafka.bootstrapServers. Every method returns null when that
 * value is blank, including the interface methods that don't declare it. Its clients come after
 * the start's topic cleanup, so no consumer subscribes to a topic that is deleted under it.
 */
@Service
@DependsOn("kafkaTopicCleanupService")
@ParametersAreNonnullByDefault
public class KafkaConfigurationProviderImpl implements KafkaConfigurationProvider {
  private final String _bootstrapServers;
  /**
   * Sets the default max.poll.records and also caps it: a caller asking for more records per poll
   * gets this value.
   */
  private final int _maxChunkSize;

  @Autowired
  public KafkaConfigurationProviderImpl(
      @Nullable @Value("${kafka.bootstrapServers:}") final String bootstrapServers,
      @Value("${kafka.consumerMaxChunkSize:100}") final int maxChunkSize) {
    _bootstrapServers = bootstrapServers;
    _maxChunkSize = maxChunkSize;
  }

  @Override
  public Properties consumerConfig(final String groupid) {
    // A null strategy becomes "earliest" further down.
    return consumerConfig(groupid, _maxChunkSize, null);
  }

  @CheckForNull
  private Properties consumerConfig(
      final String groupid, final int maxChunkSize, @Nullable final String autoResetOffsetStrategy) {
    final var props = manualConsumerConfig(maxChunkSize, autoResetOffsetStrategy);
    // Props are null only when bootstrap servers are blank, so group.id is added only to real
    // configurations.
    if (props != null) {
      props.put("group.id", groupid);
    }
    return props;
  }

  @Override
  public Properties manualConsumerConfig() {
    return manualConsumerConfig(_maxChunkSize, null);
  }

  @CheckForNull
  private Properties manualConsumerConfig(
      final int maxChunkSize, @Nullable final String autoResetOffsetStrategy) {
    // isBlank treats null, empty and whitespace-only values alike, so all three disable Kafka.
    if (StringUtils.isBlank(_bootstrapServers)) return null;
    final var props = new Properties();

    props.put("bootstrap.servers", _bootstrapServers);
    // Offsets are not committed automatically; they move only when the code using the consumer
    // commits them.
    props.put("enable.auto.commit", "false");
    props.put("auto.offset.reset", MoreObjects.firstNonNull(autoResetOffsetStrategy, "earliest"));
    // With the default of 100, a request for 500 gives 100 and a request for 20 gives 20.
    props.put("max.poll.records", Math.min(maxChunkSize, _maxChunkSize));
    return props;
  }

  @Override
  public Properties producerConfig() {
    if (StringUtils.isBlank(_bootstrapServers)) return null;
    final Properties props = new Properties();
    props.put("bootstrap.servers", _bootstrapServers);

    // acks=all waits for every in-sync replica before a send succeeds. retries=0 fails a send at
    // once instead of resending it. Batches are up to 16384 bytes, linger waits 1 ms, and 33554432
    // bytes (32 MiB) may be buffered.
    props.put("acks", "all");
    props.put("retries", 0);
    props.put("batch.size", 16384);
    props.put("linger.ms", 1);
    props.put("buffer.memory", 33554432);
    return props;
  }

  @Override
  public Consumer<String, String> stringConsumer(final String groupId) {
    // Uses the configured chunk size and, with no strategy given, the "earliest" reset.
    return stringConsumer(groupId, _maxChunkSize);
  }

  @Override
  public Consumer<String, String> stringConsumer(
      final String groupId, final int maxChunkSize, final String autoResetOffsetStrategy) {
    return consumer(
        groupId,
        new StringDeserializer(),
        new StringDeserializer(),
        maxChunkSize,
        autoResetOffsetStrategy);
  }

  @Override
  public Consumer<String, String> stringConsumer(final String groupId, final int maxChunkSize) {
    return consumer(
        groupId, new StringDeserializer(), new StringDeserializer(), maxChunkSize, null);
  }

  @Override
  public <K, V> Consumer<K, V> consumer(
      final String groupId,
      final Deserializer<K> keyDeserializer,
      final Deserializer<V> valueDeserializer) {
    return consumer(groupId, keyDeserializer, valueDeserializer, _maxChunkSize, null);
  }

  @CheckForNull
  private <K, V> Consumer<K, V> consumer(
      final String groupId,
      final Deserializer<K> keyDeserializer,
      final Deserializer<V> valueDeserializer,
      final int maxChunkSize,
      @Nullable final String autoResetOffsetStrategy) {
    final Properties config = consumerConfig(groupId, maxChunkSize, autoResetOffsetStrategy);
    // Null when bootstrap servers are blank, matching the other methods.
    if (config == null) {
      return null;
    }
    // Every call opens a new consumer, and the caller owns it and must close it.
    return new KafkaConsumer<K, V>(config, keyDeserializer, valueDeserializer);
  }
}
