/*
 * Builds the Spring beans that write to Kafka: two cleaning producers with string keys and values,
 * and an admin client. Both producers start from the provider's producerConfig and differ only in
 * the request size limit. Each wraps a KafkaProducer whose close waits at most one minute, and
 * each is handed createCleaningConsumer as its consumer factory. Any bean comes out null when its
 * settings are missing: the producers when the provider has no properties, the admin when the
 * bootstrap servers value is empty.
 */
package de.braretix.onx.kafka.impl;

import static org.apache.kafka.clients.admin.AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.kafka.client.KafkaCleaningProducerImpl;
import de.braretix.onx.kafka.KafkaConfigurationProvider;

import java.time.Duration;
import java.util.Map;
import java.util.Properties;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringSerializer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.kafka.core.KafkaAdmin;

@Configuration
@ParametersAreNonnullByDefault
public class KafkaConfiguration {
  public static final String KAFKA_STRING_PRODUCER = "KAFKA_STRING_PRODUCER";
  public static final String KAFKA_LARGE_STRING_PRODUCER = "KAFKA_LARGE_STRING_PRODUCER";
  /**
   * Evaluates to "20971520", 20 MiB in bytes, kept as a string because Kafka properties and topic
   * configs take it in that form; the news migration topic uses the same value for
   * max.message.bytes.
   */
  public static final String MAX_MESSAGE_SIZE_20_MB = "" + 20 * 1024 * 1024;
  @Autowired private KafkaConfigurationProvider _kafkaConfigProvider;
  @Value("${kafka.bootstrapServers:}")
  private String _bootstrapServersUrl;

  @Nonnull
  private Consumer<String, ?> createCleaningConsumer(final TopicPartition tp) {
    // The provider's manual consumer properties carry no group.id, so the consumer is built around
    // the given partition rather than a consumer group.
    final Properties configProperties =
        _kafkaConfigProvider.manualConsumerConfig();
    return KafkaCleaningProducerImpl.createStringConsumer(tp, configProperties);
  }

  @CheckForNull
  public @Bean(name = KAFKA_STRING_PRODUCER, destroyMethod = "close")
  @Primary
  KafkaCleaningProducer<String, String> createStringProducer() {
    final Properties properties = _kafkaConfigProvider.producerConfig();
    // The provider returns null when kafka.bootstrapServers is blank, so the bean is null and
    // nothing connects to a broker.
    if (properties == null) {
      return null;
    }
    final KafkaProducer<String, String> delegate =
        new KafkaProducer<String, String>(
            properties, new StringSerializer(), new StringSerializer()) {
          // Spring calls close as the destroy method, so this override bounds shutdown to one
          // minute of waiting for pending sends.
          @Override
          public void close() {
            super.close(Duration.ofMinutes(1));
          }
        };
    return new KafkaCleaningProducerImpl(delegate, this::createCleaningConsumer);
  }

  @CheckForNull
  public @Bean(name = KAFKA_LARGE_STRING_PRODUCER, destroyMethod = "close")
  KafkaCleaningProducer<String, String> createLargeStringProducer() {
    final Properties properties = _kafkaConfigProvider.producerConfig();
    if (properties == null) {
      return null;
    }
    // The provider builds new Properties on each call, so raising the limit here leaves the
    // default string producer at the client's default request size.
    properties.setProperty("max.request.size", MAX_MESSAGE_SIZE_20_MB);
    final KafkaProducer<String, String> delegate =
        new KafkaProducer<String, String>(
            properties, new StringSerializer(), new StringSerializer()) {
          @Override
          public void close() {
            super.close(Duration.ofMinutes(1));
          }
        };
    return new KafkaCleaningProducerImpl(delegate, this::createCleaningConsumer);
  }

  @CheckForNull
  @Bean
  public KafkaAdmin admin(@Nullable @Value("${kafka.bootstrapServers:}") final String bootstrapServer) {
    // Blank or missing bootstrap servers yield no admin client.
    if (Strings.isNullOrEmpty(bootstrapServer)) return null;

    final Map<String, Object> configs = ImmutableMap.of(BOOTSTRAP_SERVERS_CONFIG, bootstrapServer);
    final KafkaAdmin kafkaAdmin = new KafkaAdmin(configs);
    // With this flag, Spring Kafka fails context startup when the broker can't be reached while
    // KafkaAdmin checks or creates the NewTopic beans.
    kafkaAdmin.setFatalIfBrokerNotAvailable(true);
    return kafkaAdmin;
  }
}
