/*
 * Reads drive document records from a Kafka topic and, for each polled batch, folds them into
 * pending upserts and deletions keyed by publicity and document id. Both are then handed to the
 * item service in a single store call. After storing, it posts one event for all deleted ids,
 * posts update events for every upserted item, and queues only the public ids for search indexing.
 * Within a batch the last valid record for a publicity and id wins, while malformed records are
 * logged and skipped without touching earlier state.
 */
package de.braretix.onx.drive.business.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.business.events.DriveDocumentUpdatedEvent;
import de.braretix.onx.container.business.events.DriveDocumentsDeletedEvent;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.business.DriveDocumentItemService;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.business.model.DriveDocumentPublicity;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.kafka.AbstractKafkaConsumer;
import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerContext;
import de.braretix.onx.searchnew.business.SearchIndexService;
import de.braretix.onx.searchnew.business.model.SearchIndexType;
import de.braretix.onx.searchnew.shared.server.model.DBSearchIndexQueueEntry;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Not lazy, so Spring creates the bean at startup rather than on first use.
 */
@Service
@Lazy(false)
@ParametersAreNonnullByDefault
public class DriveDocumentItemConsumer extends AbstractKafkaConsumer<String, String> {

	static final String TOPIC = "just.drive.documents";
	private static final Logger LOG = LoggerFactory.getLogger(DriveDocumentItemConsumer.class);
	private final DriveDocumentItemService _driveDocumentItemService;
	private final SearchIndexService _searchIndexService;
	private final JCEventBus _eventBus;
	private final ItemService _itemService;

	@Autowired
	public DriveDocumentItemConsumer(TransactionHelper transactionHelper,
			KafkaConfigurationProvider kafkaConfigurationProvider, DriveDocumentItemService driveDocumentItemService,
			SearchIndexService searchIndexService, JCEventBus eventBus, ItemService itemService) {
		// Obtains a String/String consumer from the configuration provider under a fixed name,
		// then delegates to the test-visible constructor.
		this(kafkaConfigurationProvider.stringConsumer("just.toro.DriveDocumentItemConsumer"), transactionHelper,
				driveDocumentItemService, searchIndexService, eventBus, itemService);
	}

	/**
	 * Accepts a nullable consumer so that tests can build the instance directly; the topic is
	 * always TOPIC.
	 */
	@VisibleForTesting
	DriveDocumentItemConsumer(@Nullable Consumer<String, String> consumer, TransactionHelper transactionHelper,
			DriveDocumentItemService driveDocumentItemService, SearchIndexService searchIndexService,
			JCEventBus eventBus, ItemService itemService) {
		super(consumer, transactionHelper, TOPIC);
		_driveDocumentItemService = driveDocumentItemService;
		_searchIndexService = searchIndexService;
		_eventBus = eventBus;
		_itemService = itemService;
	}

	@Override
	protected Logger getLog() {
		return LOG;
	}

	@Override
	protected void process(ConsumerRecords<String, String> records, KafkaConsumerContext context) {
		// Both collections live only for this batch. A record for a given publicity and id ends up
		// in at most one of them.
		HashBasedTable<DriveDocumentPublicity, DriveDocumentId, DriveDocumentItem> items = HashBasedTable.create();
		HashMultimap<DriveDocumentPublicity, DriveDocumentId> itemsToDelete = HashMultimap.create();

		for (ConsumerRecord<String, String> record : records) {
			process(record, items, itemsToDelete);
		}

		_driveDocumentItemService.storeItems(items, itemsToDelete);

		// Ids are flattened across publicities, so an id deleted as both PUBLIC and PRIVATE
		// appears once in the event.
		ImmutableSet<DriveDocumentId> documentIdsToDelete = ImmutableSet.copyOf(itemsToDelete.values());
		if (!documentIdsToDelete.isEmpty()) {
			_eventBus.post(new DriveDocumentsDeletedEvent(documentIdsToDelete));
		}

		// Update events cover private items as well as public ones, each carrying the document's
		// id and change date.
		List<DriveDocumentUpdatedEvent> updateEvents = items.values().stream().map(
				document -> new DriveDocumentUpdatedEvent(document.getId(), document.getChangeDate()))
				.collect(Collectors.toList());
		_eventBus.post(updateEvents);

		// Only ids in the PUBLIC row are queued, for the SUBSCRIBERS and PARENTS index types;
		// private items are stored but not indexed here.
		_searchIndexService.queueItemsForIndex(DBSearchIndexQueueEntry.fromItemIds(
				items.row(DriveDocumentPublicity.PUBLIC).keySet(), SearchIndexType.SUBSCRIBERS,
				SearchIndexType.PARENTS));
	}

	private void process(ConsumerRecord<String, String> record,
			HashBasedTable<DriveDocumentPublicity, DriveDocumentId, DriveDocumentItem> items,
			HashMultimap<DriveDocumentPublicity, DriveDocumentId> itemsToDelete) {
		// The key is expected as id;publicity, so d42;PRIVATE gives the id d42 and publicity
		// PRIVATE. StringUtils.split drops empty tokens, which makes d42;;PRIVATE parse the same
		// way, while a key with three parts is rejected.
		String[] split = StringUtils.split(record.key(), ';');
		if (split.length != 2) {
			LOG.warn("Key has wrong format");
			return;
		}

		DriveDocumentId documentId = new DriveDocumentId(split[0]);
		DriveDocumentPublicity publicity = parsePublicity(split[1], record);
		if (publicity == null) {
			return;
		}

		String value = record.value();
		if (value == null) {
			// a null value is a tombstone: the document was deleted
			itemsToDelete.put(publicity, documentId);
			// A tombstone that follows an earlier upsert in the same batch cancels that upsert.
			items.remove(publicity, documentId);
			return;
		}

		// From here on, any missing or unparsable required field skips the record and leaves
		// earlier entries for this id unchanged.
		JsonNode parsedJson = parseJson(value);
		if (parsedJson == null) {
			LOG.warn("not parsable json content found: {}", record);
			return;
		}

		ItemId parent = ItemId.parseSafe(parseString(parsedJson, "itemId").orNull());
		if (parent == null) {
			LOG.warn("unparsable or missing field itemId: {}", record);
			return;
		}

		String name = parseString(parsedJson, "name").orNull();
		if (name == null) {
			LOG.warn("unparsable or missing field name: {}", record);
			return;
		}

		DateTime changeDate = parseDate(parsedJson, "changeDate").orNull();
		if (changeDate == null) {
			LOG.warn("unparsable or missing field changeDate: {}", record);
			return;
		}

		// mimeType falls back to the empty string when absent; fileSize is read with 0 as its
		// fallback.
		items.put(publicity, documentId, new DriveDocumentItem(
				documentId, publicity, parent, name, parseLong(parsedJson, "fileSize", 0L), parseString(parsedJson, "mimeType").or(""), changeDate));
		// An upsert that follows a tombstone for the same publicity and id in this batch cancels
		// the pending delete.
		itemsToDelete.remove(publicity, documentId);
	}

	@CheckForNull
	private DriveDocumentPublicity parsePublicity(String s, ConsumerRecord<String, String> record) {
		// Matching is exact and case-sensitive, so lowercase public or any unknown value yields
		// null and the caller drops the record.
		switch (s) {
			case "PUBLIC":
				return DriveDocumentPublicity.PUBLIC;
			case "PRIVATE":
				return DriveDocumentPublicity.PRIVATE;
			default:
				LOG.warn("unknown publicity found, record ignored: {}", record);
				return null;
		}
	}
}
