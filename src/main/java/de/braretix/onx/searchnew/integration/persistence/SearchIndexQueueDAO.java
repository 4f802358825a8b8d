/*
 * Declares the storage contract for a queue of items waiting to be search-indexed. Entries are
 * added one set at a time or in bulk per entity type, for all profiles or for all microblogs. They
 * are fetched in bounded batches and then either deleted or released by clearing their in-progress
 * flag. Size and full-dump queries support monitoring and tests.
 */
package de.braretix.onx.searchnew.integration.persistence;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.searchnew.business.model.SearchIndexType;
import de.braretix.onx.searchnew.shared.server.model.DBSearchIndexQueueEntry;
import de.braretix.onx.searchnew.shared.server.model.SearchIndexQueueEntryId;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public interface SearchIndexQueueDAO {

	void create(Set<DBSearchIndexQueueEntry> searchIndexQueueEntries);

	void insertEntriesForEntityType(Set<EntityType> entityTypes);

	void insertAllProfiles();

	void insertAllMicroblogs();

	@Nonnull
	List<DBSearchIndexQueueEntry> getEntries(int maxEntityCount, DateTime lastProcessedBefore);

	int delete(Set<SearchIndexQueueEntryId> queueEntryIds);

	void deleteByItemType(Set<ItemType> itemTypes);

	void deleteByEntityType(Set<EntityType> entityTypes);

	long getQueueSize();

	@Nonnull
	ImmutableSetMultimap<SearchIndexType, ItemId> getAllEntriesForTest();

	void removeInProgressFlag(ImmutableSet<SearchIndexQueueEntryId> queueEntryIds);

	/**
	 * This overload matches item ids per index type; the one below matches bare ids regardless of
	 * type. Both return an int from the delete statement.
	 */
	int deleteEntriesOlderThan(SetMultimap<SearchIndexType, ? extends ItemId> entriesWithType, DateTime date);

	int deleteEntriesOlderThan(Set<? extends ItemId> profileIds, DateTime date);
}
