/*
 * Publishes user group membership changes as Kafka records on a single topic, keyed by the profile
 * id, "@" and the user group id. An addition carries an empty JSON object as its value and a
 * removal carries a null value. Sends are asynchronous, and failures appear only through the
 * callback's log. Without a producer, both methods log an error and return, so the change is not
 * published.
 */
package de.braretix.onx.migration.business.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.annotations.VisibleForTesting;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.migration.business.UserGroupMembershipsImportPublisher;
import de.braretix.onx.usergroup.model.UserGroupId;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class UserGroupMembershipsImportPublisherImpl implements UserGroupMembershipsImportPublisher
{
	protected final static ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	private static final Logger LOGGER = LoggerFactory.getLogger(UserGroupMembershipsImportPublisherImpl.class);
	/**
	 * Serialized on each addition as the record value.
	 */
	private static final ObjectNode EMPTY_JSON_OBJECT = OBJECT_MAPPER.createObjectNode();

	@VisibleForTesting
	static final String MEMBER_TOPIC = "just.people.import.userGroupMembers";

	private final KafkaCleaningProducer<String, String> _kafkaProducer;

	public UserGroupMembershipsImportPublisherImpl(@Nullable final KafkaCleaningProducer<String, String> kafkaProducer)
	{
		_kafkaProducer = kafkaProducer;
	}

	/**
	 * Send callback that logs only when the send failed and does nothing on success.
	 */
	private void logErrorCallback(final RecordMetadata metadata, @Nullable final Exception exception)
	{
		if (exception != null)
		{
			LOGGER.error("Could not publish group data to topic " + metadata.topic(), exception);
		}
	}

	@Override
	public void addProfileIdToUserGroup(final ProfileId profileId, final UserGroupId userGroupId)
	{
		// The constructor accepts a null producer; in that case the membership change is only
		// logged and is lost.
		if (_kafkaProducer == null)
		{
			LOGGER.error("Failed to create record for user group membership (usergroup: " + userGroupId + ", member: " + profileId + "). KafkaProduce == null");
			return;
		}
		try
		{
			// Additions and removals build the same key for a profile and group pair, so a later
			// removal targets the same key as the addition.
			_kafkaProducer.send(new ProducerRecord<>(MEMBER_TOPIC, profileId.asString() + "@" + userGroupId.toString(),
					OBJECT_MAPPER.writeValueAsString(EMPTY_JSON_OBJECT)), this::logErrorCallback);
		}
		catch (final JsonProcessingException e)
		{
			LOGGER.error("Failed to create record for user group membership (usergroup: " + userGroupId + ", member: " + profileId + ")", e);
		}
	}

	@Override
	public void removeProfileIdFromUserGroup(final ProfileId profileId, final UserGroupId userGroupId)
	{
		if (_kafkaProducer == null)
		{
			LOGGER.error("Failed to create record for user group membership (usergroup: " + userGroupId + ", member: " + profileId + "). KafkaProduce == null");
			return;
		}
		// a null value marks the membership for removal
		_kafkaProducer.send(new ProducerRecord<>(MEMBER_TOPIC, profileId.asString() + "@" + userGroupId.toString(), null), this::logErrorCallback);
	}

}
