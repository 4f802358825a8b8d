/*
 * Publishes person-to-external-id mappings as JSON records on a Kafka topic keyed by the person
 * id, and sends a null value to remove a person's mapping. When no producer bean is injected,
 * every publishing method returns at once and ready reports false. publishAllMappings reads every
 * stored mapping and republishes it between beginRefill and finishRefill on the cleaning producer.
 * Send failures are only logged, through one shared callback.
 */
package de.braretix.onx.person.business.impl;

import com.google.common.base.Supplier;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.kafka.client.KafkaCleaningProducerState;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.person.business.PersonExternalIdPublisher;

import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class PersonExternalIdPublisherImpl implements PersonExternalIdPublisher {

	private static final Logger LOG = LoggerFactory.getLogger(PersonExternalIdPublisherImpl.class);
	private static final String TOPIC_NAME = "just.persons.externalId";
	/**
	 * Shared by every send; Kafka calls it once the send completes, and it logs only when the send
	 * failed.
	 */
	private static final Callback LOG_ERROR_CALLBACK = (metadata, exception) -> {
		if (exception != null) {
			LOG.error("Could not publish PersonDataChangedEvent", exception);
		}
	};

	/**
	 * Null when no producer bean is available, which turns every method into a no-op.
	 */
	private final KafkaCleaningProducer<String, String> _producer;
	private final PersonImportMappingDAO _personImportMappingDAO;
	/**
	 * Defaults to an empty string when the property is unset; an empty value leaves fieldId out of
	 * the JSON.
	 */
	private final String _externalIdField;
	private final Supplier<TenantId> _tenantIdSupplier;

	@Autowired
	public PersonExternalIdPublisherImpl(@Nullable @Qualifier("KAFKA_STRING_PRODUCER") KafkaCleaningProducer<String, String> producer,
			@Nullable @Value("${externalId:}") String externalIdField, PersonImportMappingDAO personImportMappingDAO,
			@Qualifier("importTenantIdSupplier") Supplier<TenantId> importTenantIdSupplier) {
		_producer = producer;
		_personImportMappingDAO = personImportMappingDAO;
		_externalIdField = externalIdField;
		_tenantIdSupplier = importTenantIdSupplier;
	}

	@Override
	public void publishMapping(PersonId personId, String externalId) {
		if (_producer == null) {
			return;
		}
		// Uses the tenant from the injected supplier, which is read on every call rather than
		// once.
		publishMapping(personId, externalId, _tenantIdSupplier.get());
	}

	@Override
	public void publishMapping(PersonId personId, String externalId, TenantId tenantId) {
		if (_producer == null) {
			return;
		}

		// The limit of 2 splits only at the first '@': "abc@xyz" gives externalId "abc" and domain
		// "xyz", "a@b@c" gives "a" and "b@c", and a string with no '@' gives one part and no
		// domain.
		String[] parts = externalId.split("@", 2);

		JSONObject json = new JSONObject();
		try {
			json.put("externalId", parts[0]);
			if (parts.length > 1) {
				json.put("domain", parts[1]);
			}
			if (!StringUtils.isEmpty(_externalIdField)) {
				json.put("fieldId", _externalIdField);
			}
			json.put("tenantId", tenantId.asString());

			// The record key is the person id's string form, so later records for the same person,
			// including the null record from deleteMapping, share its key.
			_producer.send(new ProducerRecord<String, String>(TOPIC_NAME, personId.toString(), json.toString()),
					LOG_ERROR_CALLBACK);
		} catch (JSONException e) {
			LOG.error("Could not publish externalId mapping", e);
		}
	}

	@Override
	public void deleteMapping(PersonId personId) {
		if (_producer == null) {
			return;
		}

		// A null value is Kafka's tombstone for this key, marking the person's mapping as removed.
		_producer.send(new ProducerRecord<String, String>(TOPIC_NAME, personId.toString(), null), LOG_ERROR_CALLBACK);
	}

	@Override
	public void publishAllMappings() {
		if (_producer == null) {
			return;
		}

		// The map is keyed by external id, with the person id as its value.
		Map<String, PersonId> mappings = _personImportMappingDAO.getAllMappings();

		// Every mapping is resent between beginRefill and finishRefill, so the cleaning producer
		// handles the full set as one refill of the topic.
		KafkaCleaningProducerState<String> producerState = _producer.beginRefill(TOPIC_NAME);
		for (Map.Entry<String, PersonId> entry : mappings.entrySet()) {
			// The two-argument overload takes the tenant from the supplier, so every mapping is
			// published with the same import tenant.
			publishMapping(entry.getValue(), entry.getKey());
		}
		producerState.finishRefill();
	}

	@Override
	public boolean ready() {
		// True only when a producer was injected; otherwise every publish and delete call does
		// nothing.
		return _producer != null;
	}
}
