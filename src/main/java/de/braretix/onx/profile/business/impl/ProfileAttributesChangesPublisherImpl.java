/*
 * Publishes each profile's badge-visible or searchable attributes to a Kafka topic as one record
 * per profile, keyed by its numeric id. A single-profile change event and the bulk
 * publishAllForProfiles both go through the batch sendData, which fetches attributes in one
 * service call and then serialises each profile. Without an injected producer, sendData returns
 * before querying anything, so nothing is sent, and ready reports false.
 */
package de.braretix.onx.profile.business.impl;

import static java.util.Optional.ofNullable;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.profile.business.ProfileAttributesChangesPublisher;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.business.events.ProfileAttributesChangedEvent;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeSearchType;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ProfileAttributesChangesPublisherImpl
		implements ProfileAttributesChangesPublisher, ServerEventHandler {
	/**
	 * Batch size for the bulk publish; each batch costs one attribute query.
	 */
	private static final int LOAD_PAGE_SIZE = 100;

	private static final Logger LOG = LoggerFactory
			.getLogger(ProfileAttributesChangesPublisherImpl.class);

	private static final String TOPIC_NAME = "just.persons.profileAttributes";

	/**
	 * Sending is asynchronous, so delivery failures surface only here, where they are logged and
	 * not rethrown.
	 */
	private static final Callback LOG_ERROR_CALLBACK = (metadata, exception) -> {
		if (exception != null) {
			LOG.error("Could not publish DynamicProfileAttributesChangedEvent",
					exception);
		}
	};

	private final Producer<String, String> _producer;

	private final ProfileService _profileService;

	private final PersonService _personService;

	@Autowired
	public ProfileAttributesChangesPublisherImpl(
			@Nullable
			@Qualifier("KAFKA_STRING_PRODUCER")
			final Producer<String, String> producer,
			final ProfileService profileService,
			final PersonService personService) {

		_producer = producer;
		_profileService = profileService;
		_personService = personService;
	}

	/**
	 * The event bus may invoke this on several threads at once; it handles a single profile as a
	 * one-element batch.
	 */
	@Subscribe
	@AllowConcurrentEvents
	public void onDynamicProfileAttributesChanged(
			final ProfileAttributesChangedEvent event) {
		sendData(ImmutableSet.of(event.getPersonId().asProfileId()));
	}

	/**
	 * Profiles with no matching attributes get an empty list from the multimap and are still
	 * published, with a null value.
	 */
	@VisibleForTesting
	void sendData(final Set<ProfileId> profileIds) {
		if (_producer == null) {
			return;
		}
		final ImmutableListMultimap<ProfileId, ProfileAttribute> attributes = _profileService
				.getVisibleAttributesForInternalUseOnly(profileIds, cfg -> {
					return cfg.isVisibleOnBadgeNullSafe()
							|| ProfileAttributeSearchType
									.isSearchable(cfg);
				});
		profileIds.stream().forEach(id -> sendData(id, attributes.get(id)));
	}

	/**
	 * Builds a JSON object from attribute name to an array of values, appending when a name
	 * repeats; e.g. skills [java], skills [go] and dept [IT] give
	 * {"skills":["java","go"],"dept":["IT"]}. A JSONException drops the record and is only logged.
	 */
	@VisibleForTesting
	void sendData(final ProfileId profileId,
			final Collection<ProfileAttribute> attributes) {
		if (_producer == null) {
			return;
		}
		final JSONObject json = new JSONObject();
		try {
			final String value;
			// An empty collection covers both a profile without qualifying attributes and one
			// absent from the service result.
			if (attributes.isEmpty()) {
				// no attributes are published as a null value
				value = null;
			} else {
				for (final ProfileAttribute attr : attributes) {
					final JSONArray attributeValues = ofNullable(
							json.optJSONArray(attr.getName()))
									.orElseGet(JSONArray::new);
					attr.getValues().forEach(attributeValues::put);
					json.put(attr.getName(), attributeValues);
				}
				value = json.toString();
			}
			// The key is the profile id as a decimal string, so every record for one profile
			// shares a key.
			_producer.send(
					new ProducerRecord<>(TOPIC_NAME,
							Long.toString(profileId.getId()), value),
					LOG_ERROR_CALLBACK);
		} catch (final JSONException e) {
			LOG.error("Could not publish DynamicProfileAttributesChangedEvent",
					e);
		}
	}

	@Override
	public boolean ready() {
		return _producer != null;
	}

	@Override
	public void publishAllForProfiles() {
		// Loads every returned person id into one list, then sends pages of 100; e.g. 250 ids give
		// batches of 100, 100 and 50, and collecting to a set drops duplicate ids within a page.
		final List<PersonId> allPersonIds = _personService.getAllPersonIds(
				false, 0, Integer.MAX_VALUE);
		for (final List<PersonId> personIds : Lists.partition(allPersonIds,
				LOAD_PAGE_SIZE)) {
			sendData(personIds.stream().map(PersonId::asProfileId)
					.collect(Collectors.toSet()));
		}

	}

}
