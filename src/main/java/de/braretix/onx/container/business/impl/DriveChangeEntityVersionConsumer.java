/*
 * Reads drive-change records from a Kafka topic and turns each into a request to create an entity
 * version. process parses every record into a model, drops the ones that fail, and hands the rest
 * to the entity version service. The service reports server events through a callback. These
 * events are collected and posted on the event bus only after the transaction commits. A record is
 * dropped if it has no value, unparsable JSON, an item id that is not an entity id, no version, or
 * no executor or owner.
 */
package de.braretix.onx.container.business.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.model.NewDriveChangeEntityVersionModel;
import de.braretix.onx.container.shared.model.DriveChangeId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.business.model.DriveChangePurpose;
import de.braretix.onx.kafka.AbstractKafkaConsumer;
import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerContext;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Processes information about drive changes and creates entity versions for them.
 *
 */
@Service
@Lazy(false)
@ParametersAreNonnullByDefault
public class DriveChangeEntityVersionConsumer extends AbstractKafkaConsumer<String, String> {

    /**
     * Topic this consumer reads, passed to the superclass constructor.
     */
    static final String TOPIC = "just.drive.changes";

    private static final Logger LOG = LoggerFactory.getLogger(DriveChangeEntityVersionConsumer.class);

    private final EntityVersionService _entityVersionService;
    private final JCEventBus _eventBus;

    /**
     * Constructor for injection.
     *
     * @param transactionHelper the transaction helper
     * @param kafkaConfigurationProvider the config provider to create the Kafka consumer
     * @param entityVersionService the service on which to delegate the events
     * @param eventBus event bus to send new events to
     */
    @Autowired
    public DriveChangeEntityVersionConsumer(TransactionHelper transactionHelper,
                                     KafkaConfigurationProvider kafkaConfigurationProvider,
                                     EntityVersionService entityVersionService,
                                     JCEventBus eventBus) {
        // Creates a string consumer from the provider under a fixed name and delegates to the
        // package-visible constructor.
        this(kafkaConfigurationProvider.stringConsumer("just.toro.DriveChangeEntityVersion"),
            transactionHelper,
            entityVersionService,
            eventBus);
    }

    /**
     * Takes the Kafka consumer directly instead of building one from the provider; the consumer
     * may be null.
     */
    @VisibleForTesting
    DriveChangeEntityVersionConsumer(@Nullable Consumer<String, String> consumer,
                                     TransactionHelper transactionHelper,
                                     EntityVersionService entityVersionService,
                                     JCEventBus eventBus) {
        super(consumer,
            transactionHelper,
            TOPIC);
        _entityVersionService = entityVersionService;
        _eventBus = eventBus;
    }

    @Override
    protected Logger getLog() {
        return LOG;
    }

    /**
     * Returns null for any record that cannot become a model, so process can filter it out instead
     * of failing the whole batch.
     */
    @CheckForNull
    private NewDriveChangeEntityVersionModel parse(final ConsumerRecord<String, String> input) {
        if (input.value() == null) {
            return null;
        }
        final JsonNode parsedJson = parseJson(input.value());
        if (parsedJson == null) {
            return null;
        }

        // Jackson's findValue searches this node and all nested nodes and returns the first match,
        // so the field need not be at the top level.
        final JsonNode itemIdNode = parsedJson.findValue("itemId");
        if (itemIdNode == null) {
            return null;
        }
        // Any parse result that is not an EntityId, including null, drops the record.
        final ItemId entityId = ItemId.parseSafe(itemIdNode.asText());
        if (!(entityId instanceof EntityId)) {
            return null;
        }

        // Purpose and change date are optional; when absent they reach the model as null instead
        // of rejecting the record.
        final Optional<DriveChangePurpose> purpose = parseChangePurpose(parsedJson, "purpose");


        // The drive change id comes from the record key, not from the JSON body.
        final DriveChangeId driveChangeId = new DriveChangeId(input.key());
        final JsonNode versionNode = parsedJson.findValue("version");
        if (versionNode == null) {
            return null;
        }
        // Jackson's asInt yields 0 for values it cannot convert, so a non-numeric version becomes
        // version 0 rather than dropping the record.
        final int version = versionNode.asInt();

        final Optional<DateTime> changeDate = parseDate(parsedJson, "changeDate");

        // Falls back to ownerId when executedBy is missing; a body with only ownerId uses the
        // owner as executor, and only when both are missing is the record dropped with a warning.
        final PersonId executedBy = parsePerson(parsedJson, "executedBy")
            .orElseGet(() -> parsePerson(parsedJson, "ownerId").orElse(null));
        if (executedBy == null) {
            LOG.warn("could not find any executor / owner for change {}", parsedJson.toString());
            return null;
        }

        return new NewDriveChangeEntityVersionModel((EntityId) entityId,
            driveChangeId,
            executedBy,
            version,
            purpose.orNull(),
            changeDate.orNull());
    }

    @Override
    protected void process(ConsumerRecords<String, String> records, KafkaConsumerContext context) {
        // Collects the events the service emits through events::add while it creates versions.
        final ImmutableList.Builder<ServerEvent> events = ImmutableList.builder();
        // The parse and null filter run lazily as the service iterates over the records.
        _entityVersionService.createEntityVersionsForDriveChanges(
            FluentIterable.from(records)
                .transform(this::parse)
                .filter(Predicates.notNull()),
            events::add);
        // the collected events are only posted once the transaction has been committed
        context.afterCommit(() -> _eventBus.post(events.build()));
    }
}
