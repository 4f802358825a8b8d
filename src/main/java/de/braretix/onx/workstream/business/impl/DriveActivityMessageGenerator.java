/*
 * Consumes drive change records from a Kafka topic and turns each into workstream activity.
 * Records arrive in batches and are handled one at a time. Each value is parsed as JSON and
 * checked for an item id and a triggers array. It is then handed, with the optional owner, change
 * date and purpose, to a freshly made DriveChangeWorkstreamMessageCreator that the item id accepts
 * as its visitor. Records that fail a check are logged and skipped without stopping the batch.
 */
package de.braretix.onx.workstream.business.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.business.model.DriveChangePurpose;
import de.braretix.onx.kafka.AbstractKafkaConsumer;
import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerContext;
import de.braretix.onx.workstream.business.DriveChangeWorkstreamMessageCreatorFactory;

import java.util.Optional;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class DriveActivityMessageGenerator extends AbstractKafkaConsumer<String, String> {
  private static final String TOPIC = "just.drive.changes";
  private static final Logger LOGGER = LoggerFactory.getLogger(DriveActivityMessageGenerator.class);
  private static final int MAX_CHUNK_SIZE = 10;

  private final DriveChangeWorkstreamMessageCreatorFactory _messageCreatorFactory;

  @Autowired
  public DriveActivityMessageGenerator(TransactionHelper transactionHelper,
                                       KafkaConfigurationProvider kafkaConfigurationProvider, DriveChangeWorkstreamMessageCreatorFactory messageCreatorFactory) {
    // The consumer name and MAX_CHUNK_SIZE configure a consumer with string keys and values, and
    // the topic is fixed to TOPIC.
    super(kafkaConfigurationProvider.stringConsumer("just.toro.DriveActivityGenerator", MAX_CHUNK_SIZE),
        transactionHelper, TOPIC);
    _messageCreatorFactory = messageCreatorFactory;
  }

  @Override
  protected Logger getLog() {
    return LOGGER;
  }

  @Override
  protected void process(ConsumerRecords<String, String> records, KafkaConsumerContext kafkaConsumerContext) {
    // Records are processed in the order the batch yields them, and a skipped record does not
    // affect the rest.
    for (ConsumerRecord<String, String> record : records) {
      process(record, kafkaConsumerContext);
    }
  }

  private void process(ConsumerRecord<String, String> record, KafkaConsumerContext kafkaConsumerContext) {
    final String value = record.value();
    LOGGER.debug(record.key() + ": " + value);
    // Records with a null value are ignored without logging, unlike unparseable ones.
    if (value == null) {
      return;
    }

    final JsonNode json = parseJson(value);
    if (json == null) {
      LOGGER.warn("unable to parse json: {}", value);
      return;
    }

    // The owner is optional at record level, and a trigger may carry its own owner, which takes
    // precedence.
    Optional<PersonId> ownerId = parseString(json, "ownerId").toJavaUtil().map(PersonId::parse);
    ItemId itemId;
    try {
      // A malformed id and an absent one both end the record with the same warning.
      itemId = ItemId.parseSafe(parseString(json, "itemId").orNull());
    } catch (IdParseException e) {
      LOGGER.warn("Missing itemId: {}", json);
      return;
    }
    if (itemId == null) {
      LOGGER.warn("Missing itemId: {}", json);
      return;
    }
    final com.google.common.base.Optional<DateTime> changeDate = parseDate(json, "changeDate");
    // path never returns null, so a missing triggers field arrives here as a missing node and
    // fails the isArray check.
    JsonNode triggerNode = json.path("triggers");
    if (!triggerNode.isArray()) {
      LOGGER.warn("Got change with invalid/missing triggers: {}", json);
      return;
    }
    final com.google.common.base.Optional<DriveChangePurpose> purpose = parseChangePurpose(json, "purpose");
    // A new creator is built per record, binding this record's triggers and the consumer context
    // used for after-commit deletions.
    itemId.accept(_messageCreatorFactory
        .makeMessageCreator((ArrayNode) triggerNode, ownerId, changeDate.toJavaUtil(), purpose.toJavaUtil(), kafkaConsumerContext));
  }

}
