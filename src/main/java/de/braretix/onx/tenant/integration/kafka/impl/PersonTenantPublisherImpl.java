/*
 * Publishes each person's tenant memberships to a Kafka topic keyed by the person's profile ID,
 * and can wrap a full re-publication in a refill run of the cleaning producer. The producer is
 * optional: when none is injected, both operations return without sending.
 */
package de.braretix.onx.tenant.integration.kafka.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.kafka.client.KafkaCleaningProducerState;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.AbstractUUIDBasedItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.integration.kafka.PersonTenantPublisher;

import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Publishes tenant info for persons.
 */
@Service
public class PersonTenantPublisherImpl implements PersonTenantPublisher {
    private static final Logger LOGGER = LoggerFactory.getLogger(PersonTenantPublisherImpl.class);
    private static final String TOPIC = "just.persons.tenantIds";

    private final KafkaCleaningProducer<String, String> _producer;
    private final ObjectMapper _objectMapper;

    @Autowired
    public PersonTenantPublisherImpl(@Nullable @Qualifier("KAFKA_STRING_PRODUCER") KafkaCleaningProducer<String, String> personTenantsProducer) {
        _objectMapper = new ObjectMapper();
        _producer = personTenantsProducer;
    }

    @Override
    public void publishPersonTenants(final PersonId personId, final Set<TenantId> tenantIds) {
        if (_producer == null) {
            return;
        }
        // Tenant IDs are sent as their string forms in a JSON array; collecting into a set drops
        // duplicate strings.
        final Set<String> tenantIdsAsString = tenantIds.stream().map(AbstractUUIDBasedItemId::asString).collect(Collectors.toSet());
        try {
            // An empty membership set sends a null value, a tombstone for the person's key,
            // instead of an empty array; tenants {A, B} send a two-element array while {} sends
            // null.
            final String value = tenantIds.isEmpty() ? null : _objectMapper.writeValueAsString(tenantIdsAsString);
            _producer.send(new ProducerRecord<>(TOPIC, personId.asProfileId().asString(), value));
        } catch (final JsonProcessingException e) {
            LOGGER.error("Could not send person tenants", e);
        }
    }

    @Override
    public void republish(final Runnable callback) {
        if (_producer == null) {
            return;
        }
        // The refill begins before the callback so every publish the callback makes falls between
        // beginRefill and finishRefill; finishRefill is reached only if the callback returns
        // normally.
        final KafkaCleaningProducerState<String> cleaningState = this._producer.beginRefill(TOPIC);

        callback.run();

        cleaningState.finishRefill();
    }
}
