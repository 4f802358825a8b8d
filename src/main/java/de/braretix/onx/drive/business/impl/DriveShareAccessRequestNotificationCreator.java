/*
 * Consumes string records from the share access request topic and turns each valid one into a
 * DriveShareAccessRequestEvent. The inherited consumer hands batches to process, which walks them
 * record by record, checking the share ID key, JSON payload, requestor, name and root folder ID in
 * order; the first failed check ends only that record. The event goes to context.afterCommit
 * rather than straight to the bus.
 */
package de.braretix.onx.drive.business.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.events.DriveShareAccessRequestEvent;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.drive.shared.model.DriveShareId;
import de.braretix.onx.kafka.AbstractKafkaConsumer;
import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerContext;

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
 * Sends notifications for drive share access requests.
 */
@Service
@Lazy(false)
@ParametersAreNonnullByDefault
public class DriveShareAccessRequestNotificationCreator extends AbstractKafkaConsumer<String, String> {

    /**
     * Topic name handed to the superclass; package-visible so tests can use it.
     */
    @VisibleForTesting
    static final String TOPIC = "just.drive.shares.accessRequests";

    private static final Logger LOGGER = LoggerFactory.getLogger(DriveShareAccessRequestNotificationCreator.class);
    private final JCEventBus _eventBus;


    @Autowired
    public DriveShareAccessRequestNotificationCreator(KafkaConfigurationProvider kafkaConfigurationProvider,
                                                      TransactionHelper transactionHelper,
                                                      JCEventBus eventBus) {
        // The consumer id is "just.toro." plus the simple class name, giving
        // just.toro.DriveShareAccessRequestNotificationCreator, so renaming the class changes it.
        this(kafkaConfigurationProvider.stringConsumer("just." + "toro" + "." + DriveShareAccessRequestNotificationCreator.class.getSimpleName()),
             transactionHelper,
             eventBus);
    }


    /**
     * Lets tests inject a consumer, or null, instead of one from KafkaConfigurationProvider.
     */
    @VisibleForTesting
    DriveShareAccessRequestNotificationCreator(@Nullable Consumer<String, String> consumer,
                                               TransactionHelper transactionHelper,
                                               JCEventBus eventBus) {
        super(consumer, transactionHelper, TOPIC);
        _eventBus = eventBus;
    }


    @Override
    protected Logger getLog() {
        return LOGGER;
    }


    @Override
    protected void process(ConsumerRecords<String, String> records, KafkaConsumerContext context) {
        // A record that fails validation only returns from the per-record method, so the rest of
        // the batch still runs.
        for (ConsumerRecord<String, String> record : records) {
            process(record, context);
        }
    }


    @VisibleForTesting
    void process(ConsumerRecord<String, String> record, KafkaConsumerContext context) {
        final String key = record.key();
        // Keyless records are skipped without a warning.
        if (key == null) {
            return;
        }

        ItemId parsedItemId = ItemId.parseSafe(key);
        // The key must parse to a share ID specifically; other ItemId kinds are rejected like
        // unparseable keys.
        if (parsedItemId == null || !(parsedItemId instanceof DriveShareId)) {
            LOGGER.warn("Got Drive Share access request without or with improper Share ID: {}", key);
            return;
        }
        final DriveShareId shareItemId = (DriveShareId) parsedItemId;

        final String value = record.value();
        // A null value skips parsing; a null value or a null parse result ends in the same
        // warning.
        final JsonNode payload = value == null ? null : parseJson(value);
        if (payload == null) {
            LOGGER.warn("Got Drive Share access request without payload: {}", key);
            return;
        }

        @Nullable
        final PersonId requestor = PersonId.parse(parseString(payload, "requestor").orNull());
        if (requestor == null) {
            LOGGER.warn("Got Drive Share access request without requestor: {}", payload);
            return;
        }

        @Nullable
        final String shareName = parseString(payload, "name").orNull();
        if (shareName == null) {
            LOGGER.warn("Got Drive Share access request without Share name: {}", payload);
            return;
        }

        final DriveDocumentId rootFolderId = parseString(payload, "rootFolderId").transform(DriveDocumentId::new).orNull();
        if (rootFolderId == null) {
            LOGGER.warn("Got Drive Share access request without root folder ID: {}", payload);
            return;
        }

        // path gives a missing node when admins is absent, which iterates as empty, so there are
        // no admins; each element is read with asLong, so [12, 12, 34] yields the two ids 12 and
        // 34.
        final ImmutableSet<PersonId> admins = FluentIterable.from(payload.path("admins"))
                                                            .transform(admin -> new PersonId(admin.asLong()))
                                                            .toSet();
        // The event is built from the validated values and handed to context.afterCommit instead
        // of posted during processing.
        context.afterCommit(() -> _eventBus.post(new DriveShareAccessRequestEvent(requestor, shareItemId, admins, shareName)));
    }

}
