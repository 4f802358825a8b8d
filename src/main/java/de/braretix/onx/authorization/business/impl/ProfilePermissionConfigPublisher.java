/*
 * Supplies the profile permission config to the inherited permission-config producer, which is
 * built on the string Kafka producer that Spring injects and which may be null. Each call to
 * getConfig reads a JSON file from the classpath as UTF-8. It returns the content under the single
 * key PROFILE.
 */
package de.braretix.onx.authorization.business.impl;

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

/**
 * This class allows for the profile-permission-config to be published.
 */
@Service
@ParametersAreNonnullByDefault
public class ProfilePermissionConfigPublisher extends PermissionConfigProducer
{
    @Autowired
    ProfilePermissionConfigPublisher(@Qualifier("KAFKA_STRING_PRODUCER") @Nullable Producer<String, String> producer)
    {
        super(producer);
    }

    @Nonnull
    public ImmutableMap<String, String> getConfig() throws PermissionConfigNotAvailableException
    {
        try
        {
            // The resource path starts with a slash, so it resolves from the classpath root rather
            // than relative to this class's package.
            String config = Resources.toString(Resources.getResource(getClass(), "/permission/profile-permission-config.json"), Charsets.UTF_8);
            return ImmutableMap.of("PROFILE", config);
        } catch (IOException e)
        {
            throw new PermissionConfigNotAvailableException("profile-permission-config.json could not be loaded", e);
        }
    }
}
