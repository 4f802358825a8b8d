/*
 * Kafka consumer that turns each record batch into a multimap from anchor component to entity ids
 * and passes it to EntityAnchorService.indexComponents in one call. Only record keys are read: the
 * part before the first space parses as an entity id, the rest as a component. Records whose key
 * has no space, or whose parts fail to parse, are skipped. Polling and transactions are left to
 * the AbstractKafkaConsumer base, which gets the helper and topic.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityAnchorService;
import de.braretix.onx.container.shared.model.EntityAnchorComponent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.kafka.AbstractKafkaConsumer;
import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerContext;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
@Lazy(false)
public class EntityAnchorConsumer extends AbstractKafkaConsumer<String, String> {

	/**
	 * Package-visible so tests can refer to the topic.
	 */
	static final String TOPIC = "just.entity.anchor";

	private static final Logger LOG = LoggerFactory
			.getLogger(EntityAnchorConsumer.class);

	private final EntityAnchorService _entityAnchorService;

	@Autowired
	public EntityAnchorConsumer(final KafkaConfigurationProvider configProvider,
			final TransactionHelper transactionHelper,
			final EntityAnchorService entityAnchorService) {
		// Builds a string-keyed, string-valued consumer from the configuration provider under this
		// name.
		this(configProvider.stringConsumer("just.toro.EntityAnchorConsumer"),
				transactionHelper, entityAnchorService);
	}

	@VisibleForTesting
	EntityAnchorConsumer(final @Nullable Consumer<String, String> consumer,
			final TransactionHelper transactionHelper,
			final EntityAnchorService entityAnchorService) {
		super(consumer, transactionHelper, TOPIC);
		_entityAnchorService = entityAnchorService;
	}

	@Override
	protected Logger getLog() {
		return LOG;
	}

	@Override
	protected void process(final ConsumerRecords<String, String> records,
			final KafkaConsumerContext context) {
		// A set multimap, so the same entity and component sent twice in one batch is indexed
		// once.
		final ImmutableSetMultimap.Builder<EntityAnchorComponent, EntityId> entitiesPerComponent = ImmutableSetMultimap
				.builder();
		for (final ConsumerRecord<String, String> record : records) {
			// key format: "<entityId> <component>"
			final String key = record.key().trim();
			final int separatorIndex = key.indexOf(' ');
			if (separatorIndex < 0) {
				continue;
			}
			final EntityId entityId = EntityId
					.parse(key.substring(0, separatorIndex));
			final EntityAnchorComponent componentType = EntityAnchorComponent
					.safeValueOf(key.substring(separatorIndex + 1));
			if (entityId != null && componentType != null) {
				entitiesPerComponent.put(componentType, entityId);
			}
		}
		// Called once per batch, even when no record parsed and the multimap is empty.
		_entityAnchorService.indexComponents(entitiesPerComponent.build());
	}

}
