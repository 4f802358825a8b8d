/*
 * Publishes per-item privacy rules to the "just.item.actions" Kafka topic, keyed by the item id's
 * string form. The value is a JSON object mapping each action name to its boolean expression text,
 * or null to mark a deletion. Every method checks isReady first, so with no producer injected they
 * all do nothing. Sends are asynchronous, and failures surface only through the logging callback.
 */
package de.braretix.onx.drive.business.impl;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.kafka.client.KafkaCleaningProducerState;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.business.DriveAction;
import de.braretix.onx.drive.business.ItemPrivacyProducer;

import java.util.Map;

import javax.annotation.Nullable;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Implements the {@link ItemPrivacyProducer} interface using a Kafka producer.
 *
 */
@Service
public class ItemPrivacyProducerImpl implements ItemPrivacyProducer {

  /** The topic to send to. */
  private static final String TOPIC = "just.item.actions";

  /** The logger. */
  private static final Logger LOG = LoggerFactory.getLogger(ItemPrivacyProducerImpl.class);

  /** The error callback that just logs exceptions. */
  private static final Callback LOG_ERROR_CALLBACK = new Callback() {

    @Override
    public void onCompletion(@Nullable RecordMetadata metadata, @Nullable Exception exception) {
      // Send failures are only logged; nothing is retried and callers are not told.
      if (exception != null) {
        LOG.error("Could not publish item privacy settings", exception);
      }
    }
  };

  /** The producer. */
  private final KafkaCleaningProducer<String, String> _producer;

  /**
   * POJO constructor.
   * @param producer the producer to use for sending messages
   */
  @Autowired
  public ItemPrivacyProducerImpl(
      @Nullable @Qualifier("KAFKA_STRING_PRODUCER") KafkaCleaningProducer<String, String> producer) {
    // The producer may be null. isReady then returns false and every send or republish is skipped.
    _producer = producer;
  }

  @Override
  public void sendDelete(ItemId itemId) {
    if (isReady()) {
      // A record with a null value keyed by the item id marks that item's rules as deleted.
      _producer.send(new ProducerRecord<String, String>(
          TOPIC, itemId.asString(), null), LOG_ERROR_CALLBACK);
    }
  }

  @Override
  public boolean isReady() {
    return _producer != null;
  }

  @Override
  public void send(ItemId id, Map<DriveAction, BoolExpr> actions) {
    try {
      JSONObject o = new JSONObject();
      // If two actions share a name, put replaces the earlier entry, so the last one iterated
      // wins.
      for (Map.Entry<DriveAction, BoolExpr> e : actions.entrySet()) {
        o.put(e.getKey().getName(), e.getValue().toString());
      }
      // The JSON is built before this check, so a JSONException is logged even when nothing would
      // have been sent.
      if (isReady()) {
        _producer.send(new ProducerRecord<String, String>(
            TOPIC, id.asString(), o.toString()), LOG_ERROR_CALLBACK);
      }
    } catch (JSONException e) {
      LOG.error("Could not send JSON to Kafka", e);
    }
  }

  @Override
  public void republish(Runnable republishAction) {
    if (isReady()) {
      // Try-with-resources closes the refill state even if the action throws, but finishRefill is
      // reached only when the action completes normally.
      try (KafkaCleaningProducerState<String> state =
          _producer.beginRefill(TOPIC)) {
        republishAction.run();
        state.finishRefill();
      }
    }
  }
}
