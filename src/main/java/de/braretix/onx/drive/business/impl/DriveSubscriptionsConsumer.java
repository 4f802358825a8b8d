/*
 * Consumes batches of drive change records from the "just.drive.changes" Kafka topic and turns
 * new-file triggers into owner subscriptions. For each record, it skips null values, unparsable
 * JSON and changes whose purpose is the document-to-drive migration. It then walks the "triggers"
 * array and collects one SubscriptionWithDate per NEW_FILE trigger that has a document id and an
 * owner. The whole batch's list goes to the like service in a single call at the end of process.
 */
package de.braretix.onx.drive.business.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.drive.business.model.DriveChangePurpose;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.kafka.AbstractKafkaConsumer;
import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerContext;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.like.integration.persistence.model.SubscriptionWithDate;

import java.util.List;

import javax.annotation.Nonnull;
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
 * {@link AbstractKafkaConsumer} for drive subscriptions.
 */
@Service
@Lazy(false)
@ParametersAreNonnullByDefault
public class DriveSubscriptionsConsumer extends AbstractKafkaConsumer<String, String> {

  static final String TOPIC = "just.drive.changes";
  private static final Logger LOG = LoggerFactory.getLogger(DriveSubscriptionsConsumer.class);
  private final LikeService _likeService;

  /**
   * Creates a new instance.
   *
   * @param transactionHelper the transaction helper
   * @param kafkaConfigurationProvider the kafka configuration provider
   * @param likeService the service used to store the subscriptions
   */
  @Autowired
  public DriveSubscriptionsConsumer(
      TransactionHelper transactionHelper,
      KafkaConfigurationProvider kafkaConfigurationProvider,
      LikeService likeService) {
    // The production path builds a string consumer under a fixed name and passes it to the second
    // constructor, so both paths share the same initialization.
    this(kafkaConfigurationProvider.stringConsumer("just.toro.DriveSubscriptionsConsumer"),
        transactionHelper, likeService);
  }

  @VisibleForTesting
  public DriveSubscriptionsConsumer(
      @Nullable Consumer<String, String> consumer,
      TransactionHelper transactionHelper,
      LikeService likeService) {
    super(consumer, transactionHelper, TOPIC);
    _likeService = likeService;
  }

  @Override
  protected void process(ConsumerRecords<String, String> records, KafkaConsumerContext context) {
    List<SubscriptionWithDate> newSubscriptions = Lists.newArrayList();

    for (ConsumerRecord<String, String> entry : records) {
      if (entry.value() == null) {
        // Tombstone; skip
        continue;
      }

      // A null result from the inherited parseJson drops the record without any log from this
      // method.
      JsonNode parsedJson = parseJson(entry.value());
      if (parsedJson != null) {
        try {
          // DriveChangePurpose.equals compares the purpose strings, so a newly parsed instance
          // with the text "DOCUMENT_TO_DRIVE_MIGRATION" matches the constant.
          Optional<DriveChangePurpose> changePurpose = parseChangePurpose(parsedJson, "purpose");
          if (changePurpose.isPresent()
              && DriveChangePurpose.DOCUMENT_TO_DRIVE_MIGRATION.equals(changePurpose.get())) {
            // skip changes caused by the document to drive migration
            continue;
          }
          // When "triggers" is absent, Jackson's path returns a missing node, and iterating it
          // yields no elements, so such a record adds nothing.
          for (JsonNode triggerNode : parsedJson.path("triggers")) {
            JsonNode docIdNode = triggerNode.path("documentId");

            if (docIdNode.isMissingNode()) {
              LOG.warn("Received a trigger node without 'documentId': " + triggerNode.toString());
              continue;
            }

            DriveDocumentId documentId = new DriveDocumentId(docIdNode.asText());
            // A missing "type" gives an empty string here, which never equals NEW_FILE, so the
            // trigger is ignored.
            String type = triggerNode.path("type").asText();

            if ("NEW_FILE".equals(type)) {
              // The date is taken from the trigger first, then from the top-level record, and the
              // current time is used only if both lack "changeDate". Example: a trigger without a
              // date inside a record dated at noon gets noon.
              DateTime changeDate = parseDate(triggerNode, "changeDate").toJavaUtil().orElseGet(
                      () -> parseDate(parsedJson, "changeDate").or(DateTime::now));

              // The owner falls back from the trigger to the record the same way. If neither has
              // "ownerId", the trigger is dropped rather than subscribed with a null owner.
              PersonId ownerId = parseOwner(triggerNode)
                  .orElseGet(() -> parseOwner(parsedJson).orElse(null));
              if (ownerId != null) {
                newSubscriptions.add(new SubscriptionWithDate(ownerId, documentId, changeDate));
              }
            }
          }
        }
        catch (IdParseException ex) {
          // An unparseable id abandons the rest of this record's triggers. Subscriptions already
          // collected from its earlier triggers stay in the list.
          getLog().warn("Got change with unparseable itemId; skipping", ex);
        }
      }
    }
    // This runs once per poll, even when the list is empty.
    _likeService.subscribeAndOverwriteOldSubscriptions(newSubscriptions);
  }

  @Nonnull
  private static java.util.Optional<PersonId> parseOwner(JsonNode parsedJson) {
    return parsePerson(parsedJson, "ownerId");
  }

  @Override
  protected Logger getLog() {
    return LOG;
  }
}
