/*
 * Consumes the share members topic and, per record, posts a DriveShareAccessGrantEvent naming the
 * member, the executor who made the change, the share and its name. The key carries share and
 * member as "shareId;memberId" and is decoded by the nested ShareMemberKey; the JSON value carries
 * executor, name and rootFolderId. Checks run in order and the first failure drops the record, and
 * a change whose executor is the member produces no event. Events go through context.afterCommit,
 * as in the access request consumer.
 */
package de.braretix.onx.drive.business.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Splitter;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.events.DriveShareAccessGrantEvent;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.drive.shared.model.DriveShareId;
import de.braretix.onx.kafka.AbstractKafkaConsumer;
import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerContext;

import java.util.List;

import javax.annotation.CheckForNull;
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
 * Sends notifications for added drive share members.
 */
@Service
@Lazy(false)
@ParametersAreNonnullByDefault
public class DriveShareMembersUpdatesNotificationCreator extends AbstractKafkaConsumer<String, String> {

    @VisibleForTesting
    static final String TOPIC = "just.drive.shares.members";

    private static final Logger LOGGER = LoggerFactory.getLogger(DriveShareMembersUpdatesNotificationCreator.class);
    private final JCEventBus _eventBus;


    @Autowired
    public DriveShareMembersUpdatesNotificationCreator(KafkaConfigurationProvider kafkaConfigurationProvider,
                                                       TransactionHelper transactionHelper,
                                                       JCEventBus eventBus) {
        // The consumer id is a fixed literal rather than built from getSimpleName, so renaming
        // this class leaves it unchanged.
        this(kafkaConfigurationProvider.stringConsumer("just.toro.DriveShareCreationNotificationCreator"),
             transactionHelper,
             eventBus);
    }


    /**
     * Package-private constructor taking the consumer directly, which may be null.
     */
    DriveShareMembersUpdatesNotificationCreator(@Nullable Consumer<String, String> consumer,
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
        for (ConsumerRecord<String, String> record : records) {
            process(record, context);
        }
    }


    @VisibleForTesting
    void process(ConsumerRecord<String, String> record, KafkaConsumerContext context) {
        // parse returns null for a null or malformed key and already logs the malformed cases, so
        // nothing more is logged here.
        final ShareMemberKey shareMember = ShareMemberKey.parse(record.key());
        if (shareMember == null) {
            return;
        }

        final String value = record.value();
        if (value == null) {
            // a tombstone
            return;
        }

        final JsonNode json = parseJson(value);

        // A missing executor field gives null to PersonId.parse and ends processing with a
        // warning.
        final PersonId executor = PersonId.parse(parseString(json, "executor").orNull());
        if (executor == null) {
            LOGGER.warn("Got drive Share update without proper executor: {}", json);
            return;
        }
        // do not notify users about own Share role changes
        if (executor.equals(shareMember._memberId)) {
            // Reached when the member part of the key parses to the same PersonId as executor,
            // e.g. member 42 with executor 42.
            return;
        }

        @Nullable
        final String shareName = parseString(json, "name").orNull();
        // The share name goes into the event; without it the record is dropped.
        if (shareName == null) {
            LOGGER.warn("Got share update without Share name: {}", json);
            return;
        }

        final DriveDocumentId rootFolderId = parseString(json, "rootFolderId").transform(DriveDocumentId::new).orNull();
        // rootFolderId must be present, or the record is dropped.
        if (rootFolderId == null) {
            LOGGER.warn("Got share update without root folder ID: {}", json);
            return;
        }

        // Argument order is member, executor, share, name.
        context.afterCommit(() -> _eventBus.post(new DriveShareAccessGrantEvent(shareMember._memberId,
                                                                                executor,
                                                                                shareMember._shareItemId,
                                                                                shareName)));
    }


    /**
     * Immutable pair of share and member decoded from a record key; instances come only from
     * parse, which sets both fields only after they parse.
     */
    @ParametersAreNonnullByDefault
    private static final class ShareMemberKey {

        /**
         * Splitter keeps empty parts, so "a;b;" splits into three pieces and fails the size check
         * below, as does a key with no separator.
         */
        private static final Splitter MEMBER_KEY_SPLITTER = Splitter.on(';');

        @SuppressWarnings("NullableProblems")
        final DriveShareId _shareItemId;

        @SuppressWarnings("NullableProblems")
        final PersonId _memberId;


        private ShareMemberKey(DriveShareId shareItemId, PersonId memberId) {
            _shareItemId = shareItemId;
            _memberId = memberId;
        }


        @CheckForNull
        static ShareMemberKey parse(@Nullable String shareMemberKey) {
            if (shareMemberKey == null) {
                return null;
            }

            final List<String> splittedKey = MEMBER_KEY_SPLITTER.splitToList(shareMemberKey);

            // Exactly one ';' is accepted: share ID before it, member ID after it.
            if (splittedKey.size() != 2) {
                LOGGER.warn("Got drive Share member update with improper key: " + shareMemberKey);
                return null;
            }

            ItemId parsedItemId = ItemId.parseSafe(splittedKey.get(0));
            // instanceof is false for null, so this one check also covers a share part that
            // parseSafe cannot parse.
            if (!(parsedItemId instanceof DriveShareId)) {
                LOGGER.warn("Got drive Share update without proper Share ID: " + splittedKey.get(0));
                return null;
            }
            final DriveShareId shareItemId = (DriveShareId) parsedItemId;

            final PersonId memberId = PersonId.parse(splittedKey.get(1));
            if (memberId == null) {
                LOGGER.warn("Got drive Share update without proper member id: {}", splittedKey.get(1));
                return null;
            }

            return new ShareMemberKey(shareItemId, memberId);
        }

    }

}
