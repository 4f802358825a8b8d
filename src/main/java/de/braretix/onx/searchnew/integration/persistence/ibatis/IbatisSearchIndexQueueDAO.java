/*
 * Stores the search index queue through iBATIS statements in the SearchIndexQueue namespace.
 * getEntries is the one multi-step operation. Inside a single TransactionHelper transaction it
 * selects a bounded batch older than a cutoff, then marks those rows in progress with the current
 * time, so selection and marking commit together. removeInProgressFlag reuses the same update with
 * false. Every other method maps one call to one statement.
 */
package de.braretix.onx.searchnew.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.searchnew.business.model.SearchIndexType;
import de.braretix.onx.searchnew.integration.persistence.SearchIndexQueueDAO;
import de.braretix.onx.searchnew.shared.server.model.DBSearchIndexQueueEntry;
import de.braretix.onx.searchnew.shared.server.model.SearchIndexQueueEntryId;

import java.util.List;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

@Service
public class IbatisSearchIndexQueueDAO implements SearchIndexQueueDAO {

	/**
	 * Only getEntries uses this, to wrap its select and update in one transaction.
	 */
	private final TransactionHelper _transactionHelper;

	private final IbatisStatementBuilder _ibatisBuilder;

	@Autowired
	@ParametersAreNonnullByDefault
	public IbatisSearchIndexQueueDAO(StatementBuilderFactory statementBuilderFactory,
			TransactionHelper transactionHelper) {
		_ibatisBuilder = statementBuilderFactory.ibatisStatementBuilder("SearchIndexQueue");
		_transactionHelper = transactionHelper;
	}

	@Override
	public void create(Set<DBSearchIndexQueueEntry> entries) {
		// An empty set skips the statement, so no insert is issued with an empty list.
		if (!entries.isEmpty()) {
			_ibatisBuilder.insert("insertEntries").param(IbatisDAOUtil.toIbatisList(entries));
		}
	}

	@Override
	public List<DBSearchIndexQueueEntry> getEntries(final int maxEntityCount, final DateTime lastProcessedBefore) {
		return _transactionHelper.doInTransaction(new TransactionCallback<List<DBSearchIndexQueueEntry>>() {
			@Override
			public List<DBSearchIndexQueueEntry> doInTransaction(TransactionStatus status) {
				List<DBSearchIndexQueueEntry> entriesToProcess =
						_ibatisBuilder
								.select("getEntries")
								.param("beforeTimestamp", new DateWithoutTimezone(lastProcessedBefore.toDate()))
								.<DBSearchIndexQueueEntry>limit(maxEntityCount)
								.toList();

				if (!entriesToProcess.isEmpty()) {
					// Ids are collected into a set, and any null result of TO_ID is dropped before
					// the update.
					ImmutableSet<SearchIndexQueueEntryId> entryIds = FluentIterable
							.from(entriesToProcess)
							.transform(DBSearchIndexQueueEntry.TO_ID)
							.filter(Predicates.<SearchIndexQueueEntryId>notNull())
							.toSet();

					// This sets inProgress to true and stamps the current time on every collected
					// id.
					_ibatisBuilder.update("markEntriesAsInProgress")
							.partition("ids", entryIds, "currentTimestamp", new DateWithoutTimezone(), "inProgress",
									Boolean.TRUE);
				}
				// The returned list still holds every selected entry, including any whose id was
				// null and so was not marked.
				return entriesToProcess;
			}
		});
	}

	@Override
	public void removeInProgressFlag(ImmutableSet<SearchIndexQueueEntryId> entryIds) {
		// The same statement as in getEntries, with inProgress false and a fresh timestamp, but
		// without the TransactionHelper wrapper.
		_ibatisBuilder.update("markEntriesAsInProgress")
				.partition("ids", entryIds, "currentTimestamp", new DateWithoutTimezone(), "inProgress", Boolean.FALSE);
	}

	@Override
	public int delete(Set<SearchIndexQueueEntryId> queueEntryIds) {
		return _ibatisBuilder.delete("deleteEntries").partition(queueEntryIds);
	}

	@Override
	public void deleteByItemType(Set<ItemType> itemTypes) {
		_ibatisBuilder.delete("deleteEntriesByType").partition(itemTypes);
	}

	@Override
	public void deleteByEntityType(Set<EntityType> entityTypes) {
		_ibatisBuilder.delete("deleteEntriesByEntityType").partition(entityTypes);
	}

	@Override
	public void insertEntriesForEntityType(Set<EntityType> entityTypes) {
		_ibatisBuilder
				.insert("insertAllEntitiesOfType")
				.partition(entityTypes);
	}

	@Override
	public void insertAllProfiles() {
		_ibatisBuilder.insert("insertAllProfiles").noParam();
	}

	@Override
	public void insertAllMicroblogs() {
		_ibatisBuilder.insert("insertAllMicroblogs").noParam();
	}

	@Override
	public int deleteEntriesOlderThan(SetMultimap<SearchIndexType, ? extends ItemId> entries, DateTime olderThan) {
		return _ibatisBuilder
				.delete("deleteEntriesOlderThan")
				.partition("entries", entries.entries(), "olderThan", olderThan.toDate());
	}

	@Override
	public int deleteEntriesOlderThan(Set<? extends ItemId> entries, DateTime olderThan) {
		// Unlike the overload above, this uses deleteAllEntriesOlderThan and passes bare item ids
		// with no index type.
		return _ibatisBuilder
				.delete("deleteAllEntriesOlderThan")
				.partition("entries", entries, "olderThan", olderThan.toDate());
	}

	@Override
	public long getQueueSize() {
		// The count arrives as a generic Number, and Numbers.longValue converts it to long.
		return Numbers.longValue(_ibatisBuilder.select("getQueueSize")
				.noParam()
				.<Number>singleObject());
	}

	@Override
	public ImmutableSetMultimap<SearchIndexType, ItemId> getAllEntriesForTest() {
		// Rows are grouped by index type, and each type maps to its item ids through the two entry
		// functions.
		return _ibatisBuilder.select("getAllEntriesForTest")
				.noParam()
				.asSetMultimap(DBSearchIndexQueueEntry.TO_INDEX_TYPE, DBSearchIndexQueueEntry.TO_ITEM_ID);
	}

}
