/*
 * Consumes tenant records from Kafka and, for each deleted tenant, asks the message service to
 * delete all of that tenant's conversations. A record counts as a deletion only when its value is
 * null, and records that carry a value are skipped. Records whose key is not a valid TenantId are
 * logged as warnings and skipped, so the rest of the batch still runs.
 */
package de.braretix.onx.chat.business;

import com.google.common.annotations.VisibleForTesting;

import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.kafka.AbstractKafkaConsumer;
import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerContext;
import de.braretix.onx.message.business.MessageService;

import java.util.NoSuchElementException;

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
 * deleted tenants. Such Tenants are then used
 * to delete all conversations the tenant is in.
 */
@Service
@Lazy(false)
@ParametersAreNonnullByDefault
public class KafkaTenantsConsumer extends AbstractKafkaConsumer<String, String> {
    private static final Logger LOG               = LoggerFactory.getLogger(KafkaTenantsConsumer.class);

    private final MessageService _messageService;

    @Autowired
    public KafkaTenantsConsumer(
        final KafkaConfigurationProvider configProvider,
        final TransactionHelper transactionHelper,
        final MessageService messageService
    ) {
        this(configProvider.stringConsumer("just.connect.TenantsConsumer"), transactionHelper, messageService);
    }

    @VisibleForTesting
    KafkaTenantsConsumer(
        @Nullable final Consumer<String, String> consumer,
        final TransactionHelper transactionHelper,
        final MessageService messageService
    ) {
        // The string is the topic name handed to the base class.
        super(consumer, transactionHelper, "just.tenants");

        this._messageService = messageService;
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
                // orElseThrow on an empty Optional throws NoSuchElementException. That exception
                // is caught together with IdParseException from parse, so both kinds of bad key
                // lead to the same warning.
                final TenantId tenantId = TenantId.parse(record.key()).orElseThrow();
                // since the only allowed operation on the tenants topic is a deletion.
                // the value of the tenant id record should be null.
                if (record.value() != null) {
                    continue;
                }

                // The call runs for every null-valued record, so a repeated deletion record for
                // the same tenant triggers the deletion again.
                this._messageService.deleteAllConversationsForTenantUnauthorized(tenantId);
            } catch (final NoSuchElementException | IdParseException e) {
                LOG.warn("Skipping record. Could not parse record key to TenantId. " + record, e);
            }
        }
    }
}
