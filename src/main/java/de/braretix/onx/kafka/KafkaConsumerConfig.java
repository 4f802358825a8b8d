/*
 * Enables Kafka listener support and supplies the base property map for consumers, filled from the
 * kafka.* settings. Both keys and values are read through ErrorHandlingDeserializer, and new
 * consumer groups start at the earliest offset. Via DependsOn, the liquibase bean is created
 * before this configuration.
 */
package de.braretix.onx.kafka;

import static org.apache.kafka.clients.CommonClientConfigs.SECURITY_PROTOCOL_CONFIG;
import static org.apache.kafka.common.config.SslConfigs.SSL_KEYSTORE_LOCATION_CONFIG;
import static org.apache.kafka.common.config.SslConfigs.SSL_KEYSTORE_TYPE_CONFIG;
import static org.apache.kafka.common.config.SslConfigs.SSL_TRUSTSTORE_LOCATION_CONFIG;
import static org.apache.kafka.common.config.SslConfigs.SSL_TRUSTSTORE_TYPE_CONFIG;

import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.kafka.annotation.EnableKafka;
import org.springframework.kafka.support.serializer.ErrorHandlingDeserializer;

@EnableKafka
@Configuration
@DependsOn("liquibase")
public class KafkaConsumerConfig {
  /**
   * All properties default to an empty string, so unset values are still put into the map as "",
   * except the security protocol, which is left out when unset so the client default applies.
   */
  @Value("${kafka.bootstrapServers:}")
  private String _bootstrapServersUrl;

  @Value("${kafka.security.protocol:}")
  private String _securityProtocol;

  @Value("${kafka.ssl.keystore.location:}")
  private String _keystoreLocation;

  @Value("${kafka.ssl.keystore.type:}")
  private String _keystoreType;

  @Value("${kafka.ssl.truststore.location:}")
  private String _truststoreLocation;

  @Value("${kafka.ssl.truststore.type:}")
  private String _truststoreType;

  /**
   * Builds a new HashMap on each call, so a caller can add or override entries without affecting
   * other callers.
   */
  public Map<String, Object> defaultConsumerConfig() {
    final Map<String, Object> props = new HashMap<>();
    props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, _bootstrapServersUrl);
    // ErrorHandlingDeserializer turns a record that cannot be deserialized into an error the
    // container handles, instead of an exception thrown from every poll.
    props.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, ErrorHandlingDeserializer.class);
    props.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, ErrorHandlingDeserializer.class);
    // This applies only when the group has no committed offset. In that case the consumer reads
    // the topic from its oldest retained record.
    props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
    // The value is never null here because its default is "", so isEmpty is enough.
    if (!_securityProtocol.isEmpty()) {
      props.put(SECURITY_PROTOCOL_CONFIG, _securityProtocol);
    }
    // The SSL entries are put in even when empty, unlike the protocol.
    props.put(SSL_KEYSTORE_LOCATION_CONFIG, _keystoreLocation);
    props.put(SSL_KEYSTORE_TYPE_CONFIG, _keystoreType);
    props.put(SSL_TRUSTSTORE_LOCATION_CONFIG, _truststoreLocation);
    props.put(SSL_TRUSTSTORE_TYPE_CONFIG, _truststoreType);
    return props;
  }
}
