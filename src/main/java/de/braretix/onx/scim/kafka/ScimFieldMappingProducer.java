/*
 * Publishes a tenant's SCIM field mapping as JSON to Kafka, keyed by the tenant id's string form.
 * Publishing is best effort: without a producer nothing is sent, and both serialization and
 * delivery failures are logged instead of thrown.
 */
package de.braretix.onx.scim.kafka;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.scim.model.ScimFieldMapping;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import tools.jackson.core.JacksonException;
import tools.jackson.databind.json.JsonMapper;

@Service
public class ScimFieldMappingProducer {

  private static final Logger LOG = LoggerFactory.getLogger(ScimFieldMappingProducer.class);

  /**
   * Shared send callback. Kafka passes a non-null exception only when delivery failed, so
   * successful sends log nothing.
   */
  private static final Callback LOG_ERROR_CALLBACK =
      (metadata, e) -> {
        if (e != null) {
          LOG.error("Could not publish scim fieldMapping", e);
        }
      };

  private final JsonMapper _jsonMapper;
  /**
   * May be null, in which case publish does nothing.
   */
  private final @Nullable Producer<String, String> _producer;

  @Autowired
  public ScimFieldMappingProducer(
      final @Nullable Producer<String, String> producer, final JsonMapper jsonMapper) {
    _producer = producer;
    _jsonMapper = jsonMapper;
  }

  public void publish(TenantId key, ScimFieldMapping fieldMapping) {
    if (_producer != null) {

      try {
        // send returns without waiting for delivery, and the callback reports failures later.
        // Serialization errors are thrown here, before sending, and are caught below.
        _producer.send(
            new ProducerRecord<>(
                "just.import.fieldMapping", key.toString(), _jsonMapper.writeValueAsString(fieldMapping)),
            LOG_ERROR_CALLBACK);
      } catch (JacksonException ex) {
        LOG.error(ex.getMessage(), ex);
      }
    }
  }
}
