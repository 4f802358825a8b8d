/*
 * Supplies the conversation permission configuration to the permission client. It reads a JSON
 * classpath resource as UTF-8 and returns the text under the key CONVERSATION, while the Kafka
 * string producer is handed to the superclass.
 */
package de.braretix.onx.message.business.impl;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.Resources;

import de.braretix.permission.client.kafka.PermissionConfigNotAvailableException;
import de.braretix.permission.client.kafka.PermissionConfigProducer;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Producer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class ConversationPermissionConfigProducer extends PermissionConfigProducer {

    @Autowired
    ConversationPermissionConfigProducer(@Nullable @Qualifier("KAFKA_STRING_PRODUCER") final Producer<String, String> producer) {
        super(producer);
    }

    @Nonnull
    public ImmutableMap<String, String> getConfig() throws PermissionConfigNotAvailableException {
        // The resource is read again on every call. An IOException becomes
        // PermissionConfigNotAvailableException, while Guava's getResource throws
        // IllegalArgumentException for a missing resource, which is not caught here.
        try {
            final String config = Resources.toString(Resources.getResource(getClass(),
                "/permission/conversation-permission-config.json"), Charsets.UTF_8);
            return ImmutableMap.of("CONVERSATION", config);
        } catch (final IOException e) {
            throw new PermissionConfigNotAvailableException("conversation-permission-config.json could not be loaded", e);
        }
    }

}
