/*
 * Publishes member role changes to a Kafka topic as string key/value records: publish packs
 * person, entity and role into a key object, and send turns the key and the action into strings.
 * When no producer was given, every publish silently does nothing. Send failures surface only
 * through the shared callback, which logs them, so publish itself never reports them to the
 * caller.
 */
package de.braretix.onx.export.ldap.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.export.ldap.model.MemberRoleUpdateAction;
import de.braretix.onx.export.ldap.model.MemberRoleUpdateKafkaKey;
import de.braretix.kafka.client.KafkaCleaningProducer;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service to publish changes to member role
 *
 */
@ParametersAreNonnullByDefault
public class MemberRoleExportUpdateProducer
{
	/**
	 * Every send shares this callback. It reads LOG only when a send completes, which is after
	 * static initialisation, so declaring LOG below it does no harm.
	 */
	private static final Callback LOG_ERROR_CALLBACK = new Callback()
	{
		@Override
		public void onCompletion(final RecordMetadata metadata, final Exception exception)
		{
			// A null exception means the record was acknowledged, so nothing is logged.
			if (exception != null)
			{
				LOG.error("Could not publish role change event", exception);
			}
		}
	};
	private static final Logger LOG = LoggerFactory.getLogger(MemberRoleExportUpdateProducer.class);
	private static final String TOPIC = "just.export.memberRoleUpdates";
	@CheckForNull
	private final KafkaCleaningProducer<String, String> _producer;

	public MemberRoleExportUpdateProducer(@Nullable final KafkaCleaningProducer<String, String> producer)
	{
		_producer = producer;
	}

	public void publish(final PersonId personId, final EntityId entityId, final EntityMemberRole role, final MemberRoleUpdateAction updateAction)
	{
		send(new MemberRoleUpdateKafkaKey(personId, entityId, role), updateAction);
	}

	private void send(final MemberRoleUpdateKafkaKey key, final MemberRoleUpdateAction msg)
	{
		// A null producer turns publishing off entirely; the record is neither built nor sent.
		if (_producer != null)
		{
			_producer.send(new ProducerRecord<>(TOPIC, key.toString(), msg.toString()), LOG_ERROR_CALLBACK);
		}
	}
}
