/*
 * Reads string records from Kafka and turns each usable one into a push notification send. A
 * record is skipped if it is older than one hour, has a null key or value, or has a key without
 * the expected prefix. A kept record's value is decoded as UTF-8 bytes into a PushNotification and
 * handed to the send service. Failures are handled per record: a runtime exception is logged with
 * key and value and the loop moves on, so one bad record does not stop the rest of the batch.
 */
package de.braretix.onx.notificationpush.business.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;

import de.braretix.mobilepush.PushNotificationSerde;
import de.braretix.mobilepush.model.PushNotification;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.kafka.AbstractKafkaConsumer;
import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerContext;
import de.braretix.onx.push.business.PushNotificationSendService;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.common.serialization.Deserializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class NotificationPushKafkaConsumer extends AbstractKafkaConsumer<String, String> {

    private static final Logger LOGGER = LoggerFactory.getLogger(NotificationPushKafkaConsumer.class);

    private final PushNotificationSendService _pushNotificationSendService;

    @Autowired
    public NotificationPushKafkaConsumer(final TransactionHelper transactionHelper,
                                         final KafkaConfigurationProvider kafkaConfigurationProvider,
                                         final PushNotificationSendService pushNotificationSendService) {

        // The same topic-like name passed here is also given to the deserializer in process.
        super(kafkaConfigurationProvider.stringConsumer("just.toro.NotificationPushKafkaConsumer"),
              transactionHelper,
              "just.notification.push");

        _pushNotificationSendService = pushNotificationSendService;
    }

    @Override
    protected Logger getLog() {
        return LOGGER;
    }

    @Override
    protected void process(final ConsumerRecords<String, String> records, final KafkaConsumerContext context) {
        // The context is not used; the work goes to the package-visible overload, which tests can
        // call without one.
        process(records);
    }

    private boolean isProcessableRecord(final ConsumerRecord<String, String> record) {
        final String key = record.key();
        final String value = record.value();

        // The age check runs first, so a stale record is logged at info even if its key or value
        // is null. Example: a record stamped 90 minutes ago is skipped, one stamped 59 minutes ago
        // goes on to the next checks.
        final Instant oneHourAgo = Instant.now().minus(1, ChronoUnit.HOURS);
        if (record.timestamp() < oneHourAgo.toEpochMilli()) {
            LOGGER.info("Skipped push notification record older than one hour.\nKey: {} and value: {}", key, value);
            return false;
        }

        if (key == null || value == null) {
            LOGGER.warn("Skipped push notification record in kafka with null key or value.\n"
                            + "Key: {} and value: {}", key, value);
            return false;
        }

        // The prefix includes the comma: "NOTIFICATION-PUSH,abc" passes, while a bare
        // "NOTIFICATION-PUSH" is rejected.
        if (!key.startsWith("NOTIFICATION-PUSH,")) {
            LOGGER.warn("Skipped unsupported push notification key.\nKey: {} and value: {}", key, value);
            return false;
        }

        return true;
    }

    @VisibleForTesting
    void process(final ConsumerRecords<String, String> records) {
        // One deserializer is obtained per batch and reused for every record in it.
        final Deserializer<PushNotification> deserializer = PushNotificationSerde.INSTANCE.deserializer();

        for (final ConsumerRecord<String, String> record : records) {
            if (isProcessableRecord(record)) {
                try {
                    // record.value() cannot be null here because isProcessableRecord already
                    // rejected null values.
                    final PushNotification pushNotification = deserializer.deserialize(
                        "just.notification.push",
                        record.value().getBytes(Charsets.UTF_8)
                    );
                    _pushNotificationSendService.sendNotificationsPushNotification(pushNotification);
                } catch (final RuntimeException e) {

                    // The message is concatenated rather than using placeholders, with the
                    // exception as the last argument so its stack trace is logged.
                    LOGGER.error(
                        "Failed to send notification push.\nKey: " + record.key()
                            + " and value: " + record.value(),
                        e
                    );
                }
            }
        }

    }

}
