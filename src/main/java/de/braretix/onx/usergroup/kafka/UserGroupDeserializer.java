/*
 * Kafka value deserializer that reads JSON bytes into UserGroup objects. One static ObjectMapper,
 * shared by all instances, ignores unknown JSON properties and gets a module whose two
 * deserializers build TenantId and UserGroupId from their string form. Null data yields null,
 * which the user group consumer treats as a deletion.
 */
package de.braretix.onx.usergroup.kafka;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.usergroup.model.UserGroup;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.io.IOException;
import java.util.Map;

import org.apache.kafka.common.serialization.Deserializer;
import org.jspecify.annotations.Nullable;

public class UserGroupDeserializer implements Deserializer<UserGroup> {

  private static final ObjectMapper JSON_MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  static {
    final SimpleModule module = new SimpleModule();
    module.addDeserializer(TenantId.class, new JsonDeserializer<>() {
      @Override
      public TenantId deserialize(final JsonParser p, final DeserializationContext ctxt) throws IOException {
        // If the value cannot be parsed, the Optional stays empty and orElseThrow raises
        // NoSuchElementException, so the JSON is not turned into a UserGroup.
        return TenantId.parse(p.getValueAsString()).orElseThrow();
      }
    });
    module.addDeserializer(UserGroupId.class, new JsonDeserializer<>() {
      @Override
      public UserGroupId deserialize(final JsonParser p, final DeserializationContext ctxt) throws IOException {
        return UserGroupId.parse(p.getValueAsString()).orElseThrow();
      }
    });
    JSON_MAPPER.registerModule(module);
  }

  @Override
  public void configure(final Map<String, ?> configs, final boolean isKey) {
  }

  @Override
  public @Nullable UserGroup deserialize(final String topic, final byte[] data) {
    if (data == null) {
      return null;
    }
    try {
      return JSON_MAPPER.readValue(data, UserGroup.class);
    } catch (final IOException e) {
      // Wrapped in an unchecked exception because Deserializer.deserialize cannot declare
      // IOException.
      throw new IllegalArgumentException("Failed to deserialize data to user group", e);
    }
  }

  @Override
  public void close() {
  }
}
