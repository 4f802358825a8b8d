/*
 * Publishes the searchable or badge-visible part of the profile attribute configuration to Kafka
 * as one JSON array under the key "DEFAULT". Each attribute becomes a
 * ProfileAttributeConfigPublishModel that carries its flags and the translations of its configured
 * values, looked up in the translation service's all-locale multimap. Publishing runs on each
 * Spring context refresh and on each configuration change event; with no producer injected, all of
 * it is skipped.
 */
package de.braretix.onx.profile.business.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.profile.business.ProfileAttributeTranslationService;
import de.braretix.onx.profile.business.ProfileAttributesConfigPublisher;
import de.braretix.onx.profile.business.ProfileReadWriteDataService;
import de.braretix.onx.profile.business.events.ProfileAttributeConfigurationChangedEvent;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributeSearchType;
import de.braretix.onx.profile.model.ProfileAttributeType;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ProfileAttributesConfigPublisherImpl
		implements ProfileAttributesConfigPublisher,
		ApplicationListener<ContextRefreshedEvent>, ServerEventHandler {
	private static final Logger LOG = LoggerFactory
			.getLogger(ProfileAttributesConfigPublisherImpl.class);

	private static final String TOPIC_NAME = "just.persons.profileAttributesConfig";

	/**
	 * Sending is asynchronous; this reports delivery failures by logging them.
	 */
	private static final Callback LOG_ERROR_CALLBACK = new Callback() {
		@Override
		public void onCompletion(final RecordMetadata metadata,
				final Exception exception) {
			if (exception != null) {
				LOG.error("Could not publish profile attributes config",
						exception);
			}
		}
	};

	private final Producer<String, String> _producer;

	private final ProfileReadWriteDataService _profileReadWriteDataService;
	private final ProfileAttributeTranslationService _profileAttributeTranslationService;

	/**
	 * Serialises the list of publish models into the record value.
	 */
	private final ObjectMapper _jucoObjectMapper;

	@Autowired
	public ProfileAttributesConfigPublisherImpl(
			@Nullable
			@Qualifier("KAFKA_STRING_PRODUCER")
			final Producer<String, String> producer,
			final ProfileReadWriteDataService profileReadWriteDataService,
			final ProfileAttributeTranslationService profileAttributeTranslationService,
			final ObjectMapper jucoObjectMapper) {

		_producer = producer;
		_profileReadWriteDataService = profileReadWriteDataService;
		_profileAttributeTranslationService = profileAttributeTranslationService;
		_jucoObjectMapper = jucoObjectMapper;
	}

	/**
	 * Publishes once the Spring context has refreshed, and again on any later refresh.
	 */
	@Override
	public void onApplicationEvent(final ContextRefreshedEvent event) {
		publishDynamicAttributeConfiguration();
	}

	/**
	 * Reads all translations first, then walks every section's attributes, keeps those searchable
	 * or visible on the badge and wraps each with its value translations; the filter matches the
	 * one the changes publisher applies to attribute values.
	 */
	@Override
	public void publishDynamicAttributeConfiguration() {
		if (_producer == null) {
			return;
		}
		LOG.info("Sending dynamic attribute configuration to kafka");
		final ImmutableSetMultimap<String, String> allProfileAttributeTranslations = _profileAttributeTranslationService
				.getAllProfileAttributeTranslations();

		final ProfileAttributesConfiguration completeConfig = _profileReadWriteDataService
				.getAttributesConfiguration();
		final ImmutableList<ProfileAttributeConfigPublishModel> attributeConfig = completeConfig
				.getSections().stream()
				.flatMap(sectionCfg -> sectionCfg.getAttributes().stream())
				.filter(cfg -> ProfileAttributeSearchType.isSearchable(cfg)
						|| cfg.isVisibleOnBadgeNullSafe())
				.map(cfg -> new ProfileAttributeConfigPublishModel(cfg,
						getTranslations(cfg,
								allProfileAttributeTranslations)))
				.collect(ImmutableList.toImmutableList());
		sendData(attributeConfig);
	}

	/**
	 * Maps each configured value to every translation whose key equals it, across all locales, so
	 * which locale a text came from is not kept. For example, value sales with sales -> {Sales,
	 * Vertrieb} gives sales -> {Sales, Vertrieb}. Values without translations add nothing, and a
	 * null value list counts as empty.
	 */
	@Nonnull
	private SetMultimap<String, String> getTranslations(
			final ProfileAttributeConfiguration cfg,
			final ImmutableSetMultimap<String, String> allProfileAttributeTranslations) {
		final ImmutableSetMultimap.Builder<String, String> builder = ImmutableSetMultimap
				.builder();

		Optional.ofNullable(cfg.getValues()).orElseGet(ImmutableList::of).forEach(
				value -> builder.putAll(value,
						allProfileAttributeTranslations.get(value)));

		return builder.build();
	}

	/**
	 * Republishes the full configuration on each change event; the translation service also
	 * flushes its cache on this event.
	 */
	@Subscribe
	public void onProfileAttributeConfigurationChanged(
			final ProfileAttributeConfigurationChangedEvent event) {
		publishDynamicAttributeConfiguration();
	}

	/**
	 * Serialises the whole list into one record; on a JsonProcessingException the error is logged
	 * and nothing is sent.
	 */
	private void sendData(
			final ImmutableList<ProfileAttributeConfigPublishModel> attributeConfig) {
		if (_producer == null) {
			return;
		}
		try {
			// Every configuration record carries the same constant key.
			_producer.send(new ProducerRecord<>(TOPIC_NAME, "DEFAULT",
					_jucoObjectMapper.writeValueAsString(attributeConfig)),
					LOG_ERROR_CALLBACK);

		} catch (final JsonProcessingException e) {
			LOG.error("Could not publish profile attributes config", e);
		}
	}

	@Override
	public boolean ready() {
		return _producer != null;
	}

	/**
	 * Immutable snapshot of one attribute's configuration as it is published; the constructor
	 * evaluates the flags once, and the getters expose them to the JSON mapper.
	 */
	@ParametersAreNonnullByDefault
	static class ProfileAttributeConfigPublishModel {
		private final ProfileAttributeType _type;
		private final String _name;
		private final boolean _visibleOnBadge;
		private final boolean _searchable;
		private final boolean _facetable;
		private final boolean _clickable;
		private final boolean _phoneNumber;
		/**
		 * Configured value mapped to its translations, as built by getTranslations.
		 */
		private final SetMultimap<String, String> _translatableValues;

		public ProfileAttributeConfigPublishModel(
				final ProfileAttributeConfiguration cfg,
				final SetMultimap<String, String> translatableValues) {
			_type = cfg.getType();
			_name = cfg.getName();
			_visibleOnBadge = cfg.isVisibleOnBadgeNullSafe();
			_searchable = ProfileAttributeSearchType.isSearchable(cfg);
			_facetable = ProfileAttributeSearchType.isFacetable(cfg);
			// Boolean.TRUE.equals maps a null or false setting to false.
			_clickable = Boolean.TRUE.equals(cfg.isClickable());
			_phoneNumber = Boolean.TRUE.equals(cfg.isPhoneNumber());
			_translatableValues = translatableValues;
		}

		@Nonnull
		public ProfileAttributeType getType() {
			return _type;
		}

		@Nonnull
		public String getName() {
			return _name;
		}

		public boolean isVisibleOnBadge() {
			return _visibleOnBadge;
		}

		public boolean isSearchable() {
			return _searchable;
		}

		public boolean isFacetable() {
			return _facetable;
		}

		public boolean isClickable() {
			return _clickable;
		}

		public boolean isPhoneNumber() {
			return _phoneNumber;
		}

		@Nonnull
		public SetMultimap<String, String> getTranslatableValues() {
			return _translatableValues;
		}
	}
}
