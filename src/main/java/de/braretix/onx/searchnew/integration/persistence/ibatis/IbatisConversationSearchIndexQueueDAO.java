/*
 * Implements the queue DAO by running named statements of the ConversationSearchQueue iBatis
 * namespace through one statement builder. fetchNext is a claim loop: it selects candidate ids,
 * stamps them with a fresh random lock id and the clock time, and, when fewer rows took the stamp
 * than maxItems, reselects the ids holding its lock before loading the full entries.
 * unlockStuckIds uses the same clock to compute its cutoff.
 */
package de.braretix.onx.searchnew.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.message.search.shared.model.db.ChatSearchQueueItemId;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.searchnew.business.model.ConversationIndexType;
import de.braretix.onx.searchnew.integration.persistence.ConversationSearchIndexQueueDAO;
import de.braretix.onx.searchnew.shared.server.model.ConversationSearchIndexQueueEntryId;
import de.braretix.onx.searchnew.shared.server.model.DBConversationSearchIndexQueueEntry;
import de.braretix.toolbox.clock.Clock;

import java.util.Random;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IbatisConversationSearchIndexQueueDAO implements ConversationSearchIndexQueueDAO {

	private final IbatisStatementBuilder _ibatisBuilder;
	private final Clock _clock;

	/**
	 * Source of the lock ids written by fetchNext; one instance serves every call on this bean.
	 */
	private final Random _random = new Random();

	@Autowired
	@ParametersAreNonnullByDefault
	public IbatisConversationSearchIndexQueueDAO(final StatementBuilderFactory statementBuilderFactory, final Clock clock) {
		_ibatisBuilder = statementBuilderFactory.ibatisStatementBuilder("ConversationSearchQueue");
		_clock = clock;
	}

	@Override
	public void create(final Set<DBConversationSearchIndexQueueEntry> entries) {
		// Empty input returns without touching the database.
		if (!entries.isEmpty()) {
			_ibatisBuilder.insert("insertItems").param("entries", IbatisDAOUtil.toIbatisList(entries));
		}
	}

	@Override
	public void insertAllConversations(final ConversationIndexType indexType) {
		_ibatisBuilder.insert("insertAllConversations").param(ImmutableMap.of("indexType", indexType.name()));
	}

	@Override
	public void deleteAll() {
		_ibatisBuilder.delete("deleteAll").noParam();
	}

	@Override
	public long getQueueSize() {
		final Integer result = _ibatisBuilder.select("getQueueSize").noParam().singleObject();
		// A null count (no row returned) is reported as 0.
		return result != null ? result.intValue() : 0l;
	}

	@Override
	public ImmutableList<DBConversationSearchIndexQueueEntry> fetchNext(final int maxItems) {
		ImmutableSet<ChatSearchQueueItemId> nextIds;
		Long lockId;
		int numUpdated;
		// Repeats the select-and-mark round only while the update changed zero rows; an empty
		// candidate select ends the method at once with an empty list.
		do {
			nextIds = _ibatisBuilder.select("getNextItems").param(maxItems).asSet();
			if (nextIds.isEmpty()) {
				return ImmutableList.of();
			} else {
				// A new random lock id for each round lets the reselect below tell rows marked in
				// this round from any others.
				lockId = _random.nextLong();
				final int n = maxItems;
				numUpdated = _ibatisBuilder.update("updateMarkInProgress").partition("ids", nextIds, ImmutableMap.of("lockId", lockId, "modifiedAt", _clock.now()));
				// Example with maxItems 10: 10 ids selected and 7 updated gives 7 < 10, so only
				// the 7 locked ids are kept; all 10 updated skips the reselect. With 4 ids
				// selected and all 4 updated, 4 < 10 still reselects and gets the same 4 back.
				if (numUpdated != 0 && numUpdated < n) {
					// Narrows nextIds to the ids whose rows carry this round's lockId.
					nextIds = _ibatisBuilder.select("getLockedItemIds").partition("ids", nextIds, ImmutableMap.of("lockId", lockId)).asSet();
				}
			}
		} while (numUpdated == 0);
		// Loads the full entries for the ids this call marked, in the order the getByIds statement
		// returns them.
		return _ibatisBuilder.select("getByIds").partition(nextIds).asList();
	}

	@Override
	public void deleteByIds(final Iterable<ConversationSearchIndexQueueEntryId> ids) {
		// copyOf drops duplicate ids before they are passed to the delete.
		_ibatisBuilder.delete("deleteByIds").partition(ImmutableSet.copyOf(ids));
	}

	@Override
	public void unlockStuckIds(final long millis) {
		// The cutoff is now minus millis, e.g. millis 600000 gives ten minutes ago; modifiedAt
		// below comes from a second now() read, which can be slightly later than the one used
		// here.
		final DateTime maxProgressDate = _clock.now().minus(millis);
		_ibatisBuilder.update("unlockStuckEvents").param(ImmutableMap.of(
				"modifiedAt", _clock.now(),
				"maxProgressDate", maxProgressDate
		));
	}

	@Override
	public void deleteByConversationId(final ImmutableSet<ConversationId> conversationIds) {
		// Two separate delete statements run one after the other over the same conversation ids,
		// one for conversation events and one for message events.
		_ibatisBuilder.delete("deleteConversationEventsByConversationId")
				.partition(conversationIds);
		_ibatisBuilder.delete("deleteMessageEventsByConversationId")
				.partition(conversationIds);
	}
}
