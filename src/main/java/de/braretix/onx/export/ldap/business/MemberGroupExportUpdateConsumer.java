/*
 * Reads string records from the member group update topic. For each record of a poll batch, the
 * key is parsed into an entity id and the value into an action. The current entity is then loaded
 * and passed with the action to every exporter in list order. Errors are contained per record and
 * per exporter, so one bad record or one failing exporter does not stop the rest.
 */
package de.braretix.onx.export.ldap.business;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.export.ldap.model.MemberGroupUpdateAction;
import de.braretix.onx.export.ldap.model.MemberGroupUpdateKafkaKey;
import de.braretix.onx.export.ldap.model.MemberGroupExportException;
import de.braretix.onx.kafka.AbstractKafkaConsumer;
import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerContext;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the entity updates (title change, archiving) published by MemberGroupExportUpdateProducer and hands each one with the
 * current entity to every LDAP exporter. A record whose key or action cannot be read, or whose
 * entity no longer exists, is logged and skipped.
 */
@ParametersAreNonnullByDefault
public class MemberGroupExportUpdateConsumer extends AbstractKafkaConsumer<String, String>
{
	static final String TOPIC = "just.export.memberGroupUpdates";
	private static final Logger LOG = LoggerFactory.getLogger(MemberGroupExportUpdateConsumer.class);

	private final EntityService _entityService;
	private final ImmutableList<LDAPMemberGroupExporter> _exporters;

	public MemberGroupExportUpdateConsumer(
		final TransactionHelper transactionHelper,
		final KafkaConfigurationProvider kafkaConfigurationProvider,
		final EntityService entityService,
		final EntityVersionService entityVersionService,
		final List<LDAPMemberGroupExporter> exporters)
	{
		// The string is the consumer name passed to stringConsumer; keys and values arrive as
		// plain strings.
		super(kafkaConfigurationProvider.stringConsumer("just.toro.MemberGroupExportUpdateConsumer"),
			transactionHelper, TOPIC);
		_entityService = entityService;
		// Copied, so later changes to the passed list do not affect processing; the given order is
		// kept.
		_exporters = ImmutableList.copyOf(exporters);
	}

	@Override
	protected Logger getLog()
	{
		return LOG;
	}

	@Override
	protected void process(final ConsumerRecords<String, String> records, final KafkaConsumerContext context)
	{
		for (final ConsumerRecord<String, String> record : records)
		{
			final MemberGroupUpdateKafkaKey key;
			final MemberGroupUpdateAction action;
			try
			{
				// Both parses share one try, so a bad key and a bad value both just skip the
				// record. valueOf throws on any name outside the enum and on a null value.
				key = MemberGroupUpdateKafkaKey.parse(record.key());
				action = MemberGroupUpdateAction.valueOf(record.value());
			}
			catch (final RuntimeException e)
			{
				LOG.error("Skipping unreadable member export update '" + record.key() + "' -> '" + record.value() + "'", e);
				continue;
			}
			// A null result means the entity no longer exists; the record is dropped, not retried.
			final DBEntity entity = _entityService.getById(key.getEntityId());
			if (entity == null)
			{
				LOG.warn("Skipping member export update for unknown entity {}", key.getEntityId());
				continue;
			}
			for (final LDAPMemberGroupExporter exporter : _exporters)
			{
				// Only MemberGroupExportException is caught here, so the next exporter still runs.
				// Any other exception leaves process, and the rest of the batch is not handled in
				// this loop.
				try
				{
					exporter.processEntityUpdate(entity, action);
				}
				catch (final MemberGroupExportException e)
				{
					LOG.error("Member group export failed for entity " + key.getEntityId(), e);
				}
			}
		}
	}
}
