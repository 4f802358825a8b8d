/*
 * Turns Kafka record values holding JSON into UserGroup objects with one Jackson mapper shared by
 * every instance. A static block registers custom deserializers, so TenantId and UserGroupId
 * fields are read from plain JSON strings through their parse methods. JSON properties the model
 * does not know are skipped. A null payload is returned as null, and Jackson read failures come
 * out as IllegalArgumentException.
 */
package de.braretix.onx.usergroup.business.impl.kafka;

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

public class UserGroupDeserializer implements Deserializer<UserGroup>
{
    /**
     * Static, so every deserializer instance uses this mapper; turning off
     * FAIL_ON_UNKNOWN_PROPERTIES lets extra fields in the JSON pass without failing the read.
     */
    private static final ObjectMapper JSON_MAPPER =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Runs once at class load, before any deserialize call can reach the mapper, so the id
     * deserializers are always registered in time.
     */
    static
    {
        final SimpleModule module = new SimpleModule();
        module.addDeserializer(TenantId.class, new JsonDeserializer<>()
        {
            @Override
            public TenantId deserialize(final JsonParser p, final DeserializationContext ctxt) throws IOException
            {
                // Reads the current token as text and parses it; an empty Optional from parse
                // becomes a NoSuchElementException from orElseThrow.
                return TenantId.parse(p.getValueAsString()).orElseThrow();
            }
        });
        module.addDeserializer(UserGroupId.class, new JsonDeserializer<>()
        {
            @Override
            public UserGroupId deserialize(final JsonParser p, final DeserializationContext ctxt) throws IOException
            {
                return UserGroupId.parse(p.getValueAsString()).orElseThrow();
            }
        });
        JSON_MAPPER.registerModule(module);
    }

    public UserGroupDeserializer()
    {
    }

    @Override
    public void configure(final Map<String, ?> configs, final boolean isKey)
    {
    }

    @Override
    public UserGroup deserialize(final String topic, final byte[] data)
    {
        // A record with no payload yields a null UserGroup, which UserGroupKafkaConsumer.process
        // treats as removal of the group named by the record key.
        if (data == null)
        {
            return null;
        }
        try
        {
            return JSON_MAPPER.readValue(data, UserGroup.class);
        }
        catch (final IOException e)
        {
            // The checked Jackson error is rethrown unchecked, with the original exception kept as
            // the cause.
            throw new IllegalArgumentException("Failed to deserialize data to user group", e);
        }
    }

    @Override
    public void close()
    {
    }

}
