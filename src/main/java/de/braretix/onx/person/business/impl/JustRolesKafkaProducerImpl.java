package de.braretix.onx.person.business.impl;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.kafka.client.KafkaCleaningProducerState;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.JustRolesKafkaProducer;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Publishes the roles of persons to the compacted topic "just.roles". The key names the person and
 * the role, so each grant has its own entry; a revoked role is a tombstone under that key. Every
 * method is a no-op when no producer bean was injected.
 */
@ParametersAreNonnullByDefault
@Service
public class JustRolesKafkaProducerImpl implements JustRolesKafkaProducer {

	private static final Logger LOG = LoggerFactory.getLogger(JustRolesKafkaProducerImpl.class);

	static final String TOPIC_NAME = "just.roles";

	/**
	 * Sends are asynchronous, so failures are only logged here and never reach the caller.
	 */
	private static final Callback LOG_ERROR_CALLBACK = (metadata, exception) -> {
		if (exception != null) {
			LOG.error("Could not publish role", exception);
		}
	};

	private final KafkaCleaningProducer<String, String> _producer;

	@Autowired
	public JustRolesKafkaProducerImpl(
			@Nullable @Qualifier("KAFKA_STRING_PRODUCER") KafkaCleaningProducer<String, String> producer) {
		_producer = producer;
	}

	@Override
	public void publishRole(PersonId person, String roleName, boolean add) {
		if (_producer == null) {
			return;
		}
		final String key = person.getId() + ":" + roleName;
		String value = null;
		if (add) {
			try {
				final JSONObject json = new JSONObject();
				json.put("personId", person.getId());
				json.put("role", roleName);
				value = json.toString();
			} catch (JSONException e) {
				LOG.error("Could not publish role " + roleName + " of person " + person, e);
				return;
			}
		}
		_producer.send(new ProducerRecord<String, String>(TOPIC_NAME, key, value), LOG_ERROR_CALLBACK);
	}

	/**
	 * Null without a producer; otherwise the roles published until finishRefill replace the topic.
	 */
	@Override
	@CheckForNull
	public KafkaCleaningProducerState<String> beginRefill() {
		if (_producer == null) {
			return null;
		}
		return _producer.beginRefill(TOPIC_NAME);
	}
}
