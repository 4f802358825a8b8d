/*
 * Consumes person-to-tenant records from Kafka and forwards each person's current tenant set to
 * the message service, which updates that person's conversations. The Spring constructor builds a
 * string consumer from the provider and delegates to the package-private constructor, which also
 * accepts a null or test consumer. For each polled record the key is parsed as a PersonId and the
 * value as a JSON set of TenantId. A record whose key or value cannot be parsed is logged and
 * skipped, so the rest of the batch still runs.
 */
package de.braretix.onx.chat.business;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.kafka.AbstractKafkaConsumer;
import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerContext;
import de.braretix.onx.message.business.MessageService;

import java.io.IOException;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Kafka consumer that listens on the topic for
 * user tenant changes. This changes are then used
 * to update the allowed tenants of the users
 * conversations.
 */
@Service
@Lazy(false)
@ParametersAreNonnullByDefault
public class KafkaPersonTenantConsumer extends AbstractKafkaConsumer<String, String> {
    private static final Logger LOG               = LoggerFactory.getLogger(KafkaPersonTenantConsumer.class);

    private final MessageService _messageService;
    private final ObjectMapper    _objectMapper;

    @Autowired
    public KafkaPersonTenantConsumer(
        final KafkaConfigurationProvider configProvider,
        final ObjectMapper objectMapper,
        final TransactionHelper transactionHelper,
        final MessageService messageService
    ) {
        this(
            configProvider.stringConsumer("just.connect.personTenantConsumer", 1, "latest"),
            objectMapper,
            transactionHelper,
            messageService
        );
    }

    @VisibleForTesting
    KafkaPersonTenantConsumer(
        @Nullable final Consumer<String, String> consumer,
        final ObjectMapper objectMapper,
        final TransactionHelper transactionHelper,
        final MessageService messageService
    ) {
        // The string is the topic name handed to the base class, and it is the same whichever
        // constructor is used.
        super(consumer, transactionHelper, "just.persons.tenantIds");

        this._messageService = messageService;
        this._objectMapper = objectMapper;
    }

    @Override
    protected Logger getLog() {
        return LOG;
    }

    @Override
    protected void process(
        final ConsumerRecords<String, String> records,
        final KafkaConsumerContext context
    ) {
        for (final ConsumerRecord<String, String> record : records) {
            try {
                // A null value yields an empty set instead of a parse error, so the service is
                // called with no tenants for that person. Any other value is read as JSON into an
                // ImmutableSet, where a repeated tenant id appears only once.
                final ImmutableSet<TenantId> tenantIds =
                    record.value() == null ?
                        ImmutableSet.of() :
                        _objectMapper.readValue(
                            record.value(),
                            new TypeReference<ImmutableSet<TenantId>>() {}
                        );

                // The value is parsed before the key, so a record with both a bad value and a bad
                // key ends in the IOException branch. A null result from parse becomes a
                // NullPointerException, which neither catch clause below handles.
                final PersonId personId = Preconditions.checkNotNull(PersonId.parse(record.key()));

                this._messageService.updateConversationForTenantChange(
                    personId,
                    tenantIds,
                    context
                );
            } catch (final NumberFormatException e) {
                // Logging and moving on keeps one malformed key from stopping the other records of
                // the same poll.
                LOG.error("Skipping record. Could not parse record key to PersonId. " + record, e);
            } catch (final IOException e) {
                LOG.error("List of tenants: {} for user {} could not be parsed.", record.value(), record.key());
            }
        }
    }
}
