/*
 * Drains the search index queue in batches and rebuilds it for full imports. updateSearchIndex
 * repeatedly fetches a batch, reports dequeue statistics and hands the distinct entries to the
 * common search service. It then either deletes the processed and superseded queue rows or, when
 * the permission service fails, keeps them and backs off before fetching again. fullImport first
 * clears queued rows of the requested filter types, then enqueues fresh rows through visitor
 * callbacks, collecting entity types for one insert at the end. Other services add entries through
 * queueItemsForIndex and read the size through getQueueSize.
 */
package de.braretix.onx.searchnew.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.monitoring.business.QueueStatisticsService;
import de.braretix.onx.monitoring.business.model.QueueName;
import de.braretix.onx.searchnew.business.CommonSearchService;
import de.braretix.onx.searchnew.business.SearchIndexService;
import de.braretix.onx.searchnew.business.data.SearchIndexTypesToDeleteVisitor;
import de.braretix.onx.searchnew.business.model.ConversationIndexType;
import de.braretix.onx.searchnew.business.model.SearchIndexType;
import de.braretix.onx.searchnew.integration.persistence.ConversationSearchIndexQueueDAO;
import de.braretix.onx.searchnew.integration.persistence.SearchIndexQueueDAO;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypeVisitor;
import de.braretix.onx.searchnew.shared.server.model.DBSearchIndexQueueEntry;
import de.braretix.permission.client.rest.PermissionRequestFailedExeception;
import de.braretix.toolbox.clock.Clock;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service( "searchIndexService" )
public class SearchIndexServiceImpl implements SearchIndexService {
    private static final Logger LOG = LoggerFactory.getLogger( SearchIndexServiceImpl.class );
    /**
     * Upper bound of the backoff in sleepTime, 300000 ms.
     */
    private static final long MAX_WAIT_ON_ERROR_MILLIS = TimeUnit.MINUTES.toMillis( 5 );
    /**
     * Starting delay of the backoff, doubled for each further consecutive permission failure.
     */
    private static final long WAIT_ON_ERROR_MILLIS_STEP = TimeUnit.SECONDS.toMillis( 1 );

    @Autowired
    private SearchIndexQueueDAO _indexQueueDAO;

    @Autowired
    private ConversationSearchIndexQueueDAO _conversationSearchIndexQueueDAO;

    @Autowired
    private CommonSearchService _searchService;

    @Autowired
    private Settings _settings;

    @Autowired
    private QueueStatisticsService _queueStatisticsService;

    @Autowired
    private Clock _clock;

    @Override
    public void queueItemsForIndex( final Set<DBSearchIndexQueueEntry> items ) {
        _indexQueueDAO.create( items );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateSearchIndex() {
        // Declared outside the loop because the while condition reads the last fetched batch; an
        // empty fetch ends the method.
        List<DBSearchIndexQueueEntry> entries;
        // Counts consecutive permission failures for the backoff; it is reset after each
        // successful indexing run and left untouched by other errors.
        int processErrorCount = 0;
        do {
            boolean skipEntryDeletion;
            final long startBatch = _clock.nowMillis();
            skipEntryDeletion = false;
            // Fetches at most the configured fetch size; the second argument is now minus the
            // configured maximum minutes in process.
            entries = _indexQueueDAO.getEntries( _settings.getSearchIndexFetchSize(),
                _clock.now().minusMinutes( _settings.getSearchIndexQueueMaxminutesInProcess() ) );
            // Captured right after loading and used later as the cutoff when deleting superseded
            // duplicates.
            final DateTime timeAfterLoadingBatch = _clock.now();
            if ( !entries.isEmpty() ) {
                // Statistics use the full fetched list, duplicates included.
                reportStatistics( entries );
                // Duplicates in the fetched list are dropped by entry equality before indexing;
                // both counts are logged.
                ImmutableSet<DBSearchIndexQueueEntry> distinctEntries = ImmutableSet.copyOf( entries );
                LOG.info( "Fetched {} entries ({} distinct) to index (took {} ms).",
                    entries.size(),
                    distinctEntries.size(),
                    _clock.now().getMillis() - startBatch );
                try {
                    indexQueueEntries( distinctEntries );
                    processErrorCount = 0;
                }
                catch ( final PermissionRequestFailedExeception e ) {
                    LOG.warn( "Failed to index items from the search index queue, permission service request fail. Index entries will be kept and indexed again.", e );
                    // The entries are not deleted, so they are fetched and indexed again in a
                    // later round.
                    skipEntryDeletion = true;
                }
                catch ( final RuntimeException | SolrRequestException e ) {
                    // Other failures still fall through to the delete branch, so these items leave
                    // the queue without being indexed, and the error counter keeps its value.
                    LOG.error( "Failed to index the fetched items from the search index queue! Index of these items will be skipped!", e );
                }
                finally {
                    if ( skipEntryDeletion ) {
                        // Passes the ids of all fetched entries, duplicates included, back to the
                        // queue before waiting; the loop then fetches again.
                        _indexQueueDAO.removeInProgressFlag( FluentIterable.from( entries ).transform( Identifiables.toId() ).toSet() );
                        try {
                            // The wait grows with consecutive permission failures: 1 s, 2 s, 4 s
                            // and so on, up to five minutes.
                            Thread.sleep( sleepTime( ++processErrorCount ) );
                        }
                        catch ( final InterruptedException interruptedException ) {
                            // Restores the interrupt flag and stops; the kept entries stay queued.
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }
                    else {
                        final long deleteStart = _clock.nowMillis();
                        // Deletes the fetched rows by id, including duplicates of the same entry.
                        final int deleted = _indexQueueDAO.delete( FluentIterable.from( entries ).transform( Identifiables.toId() ).toSet() );
                        // Then removes other queued rows made redundant by this batch, using the
                        // post-load timestamp as cutoff.
                        final int deletedDuplicated = deleteDuplicates( distinctEntries, timeAfterLoadingBatch );
                        LOG.info( "The processing of {} queue entries took {} ms ({} processed entries deleted, {} duplicated entries deleted, deleting entries tooks {} ms).",
                            entries.size(),
                            _clock.nowMillis() - startBatch,
                            deleted,
                            deletedDuplicated,
                            _clock.nowMillis() - deleteStart );
                    }
                }
            }
        }
        while ( entries.size() > 0 );
    }

    /**
     * Returns WAIT_ON_ERROR_MILLIS_STEP doubled errorCount - 1 times, capped at
     * MAX_WAIT_ON_ERROR_MILLIS: errorCount 1 gives 1000, 3 gives 4000, 9 gives 256000, and 10 or
     * more gives 300000 because the next doubling to 512000 exceeds the cap. Zero or negative
     * counts give 1000. The early return stops the doubling before it could overflow for large
     * counts.
     */
    private static long sleepTime( final int errorCount ) {
        long current = WAIT_ON_ERROR_MILLIS_STEP;
        for ( int i = 1; i < errorCount; i++ ) {
            current += current;
            if ( current > MAX_WAIT_ON_ERROR_MILLIS ) {
                return MAX_WAIT_ON_ERROR_MILLIS;
            }
        }
        return current;
    }

    @Override
    public int deleteDuplicates( final Set<DBSearchIndexQueueEntry> distinctEntries, final DateTime timeAfterLoadingBatch ) {
        // Groups item ids by index type over the distinct entries; for example (ALL,a), (X,a),
        // (X,f) give ALL→{a} and X→{a,f}.
        final ImmutableSetMultimap<SearchIndexType, ItemId> current = distinctEntries.stream()
            .collect( ImmutableSetMultimap.toImmutableSetMultimap( DBSearchIndexQueueEntry::getIndexType, DBSearchIndexQueueEntry::getItemId ) );

        final ImmutableSet<ItemId> allEntries = current.get( SearchIndexType.ALL );
        // With five or more ALL ids those ids get their own delete call and are stripped from the
        // other types' id sets; below five, ALL is expanded through the visitor like any other
        // type.
        final boolean deletedAllSeparately = allEntries.size() >= 5;

        final ImmutableSetMultimap.Builder<SearchIndexType, ItemId> toDelete = ImmutableSetMultimap.builder();
        for ( final Map.Entry<SearchIndexType, Collection<ItemId>> entry : current.asMap().entrySet() ) {
            final SearchIndexType indexType = entry.getKey();
            if ( deletedAllSeparately && indexType == SearchIndexType.ALL ) {
                continue;
            }
            final Iterable<ItemId> ids;
            if ( deletedAllSeparately ) {
                // Example: ALL→{a,b,c,d,e} and X→{a,f} leave only f for X, since a is already
                // covered by the separate ALL deletion.
                ids = FluentIterable.from( entry.getValue() ).filter( Predicates.not( Predicates.in( allEntries ) ) );
            }
            else {
                ids = entry.getValue();
            }
            // The visitor maps each fetched index type to the queue types whose rows for the same
            // ids are deleted.
            for ( final SearchIndexType type : SearchIndexTypesToDeleteVisitor.getTypesToDelete( indexType ) ) {
                toDelete.putAll( type, ids );
            }
        }
        int deletedEntriesCount = 0;
        if ( deletedAllSeparately ) {
            // Deletes the ALL ids with the timestamp captured after loading the batch.
            deletedEntriesCount += _indexQueueDAO.deleteEntriesOlderThan( allEntries, timeAfterLoadingBatch );
        }
        // Always called, even with an empty multimap; the counts of both delete calls are summed.
        deletedEntriesCount += _indexQueueDAO.deleteEntriesOlderThan( toDelete.build(), timeAfterLoadingBatch );
        return deletedEntriesCount;
    }

    private void reportStatistics( @Nonnull List<DBSearchIndexQueueEntry> entries ) {
        // The createdAt of each entry becomes a DateTime for the statistics service.
        final ImmutableList<DateTime> timestamps = FluentIterable.from( entries ).transform( new Function<DBSearchIndexQueueEntry, DateTime>() {
            @Override
            public DateTime apply( DBSearchIndexQueueEntry input ) {
                return new DateTime( input.getCreatedAt() );
            }
        } ).toList();
        _queueStatisticsService.itemsDequeued( QueueName.SEARCH_INDEX, timestamps );
    }

    private void indexQueueEntries( @Nonnull final ImmutableSet<DBSearchIndexQueueEntry> entries ) throws SolrRequestException {
        LOG.info( "Processing index queue entries..." );

        // One key per searchable id carrying all its queued index types, so each item is sent once
        // per batch.
        final ImmutableSetMultimap<SearchableId, SearchIndexType> entriesMultimap =
            entries.stream().collect( ImmutableSetMultimap.toImmutableSetMultimap( DBSearchIndexQueueEntry::getSearchableId, DBSearchIndexQueueEntry::getIndexType ) );
        // Exceptions from here propagate to updateSearchIndex, which decides whether the batch is
        // kept or deleted.
        _searchService.updateIndexOf( entriesMultimap, true );

        LOG.info( "Processing index queue finish!" );
    }

    @Override
    public void fullImport( final Set<FilterType> filterTypes, final boolean deleteFirst ) throws ServiceException {
        // Optionally empties the search index for these types before re-queuing them.
        if ( deleteFirst ) {
            _searchService.deleteFromSearchIndex( filterTypes );
        }

        // Runs before the inserts so the freshly queued rows are not removed together with the
        // stale ones.
        deleteEntriesOfTypeFromQueue( filterTypes );
        final ImmutableSet.Builder<EntityType> entityTypes = ImmutableSet.builder();
        // The callbacks only act for their side effects; Optional.absent satisfies the visitor's
        // return type.
        final FilterTypeVisitor<Optional<Void>> indexQueueVisitor = new FilterTypeVisitor<Optional<Void>>() {
            @Override public Optional<Void> visitDefault() {
                return Optional.absent();
            }

            @Override public Optional<Void> visitProfiles() {
                _indexQueueDAO.insertAllProfiles();
                return Optional.absent();
            }

            @Override public Optional<Void> visitEntity( final EntityType entityType ) {
                // Entity types are only collected here and inserted together after the loop.
                entityTypes.add( entityType );
                return Optional.absent();
            }

            @Override public Optional<Void> visitMicroblogs() {
                _indexQueueDAO.insertAllMicroblogs();
                return Optional.absent();
            }

            @Override public Optional<Void> visitConversations() {
                // Conversations have their own queue; a full import replaces whatever is queued there.
                _conversationSearchIndexQueueDAO.deleteAll();
                _conversationSearchIndexQueueDAO.insertAllConversations( ConversationIndexType.CONVERSATION_AND_MESSAGES );
                return Optional.absent();
            }
        };
        for ( final FilterType type : filterTypes ) {
            type.accept( indexQueueVisitor );
        }

        // Called even when no entity filter was given, then with an empty set.
        _indexQueueDAO.insertEntriesForEntityType( entityTypes.build() );
    }

    /**
     * Translates filter types into item types and entity types and deletes queued rows of both;
     * both delete calls run even when a builder stays empty.
     */
    private void deleteEntriesOfTypeFromQueue( @Nonnull final Set<FilterType> filterTypes ) {
        final ImmutableSet.Builder<ItemType> itemTypeBuilder = ImmutableSet.builder();
        final ImmutableSet.Builder<EntityType> entityTypeBuilder = ImmutableSet.builder();
        for ( final FilterType filterType : filterTypes ) {
            filterType.accept( new FilterTypeVisitor<Optional<Void>>() {

                @Override
                @Nonnull
                public Optional<Void> visitDefault() {
                    return Optional.absent();
                }

                @Override
                public Optional<Void> visitAll() {
                    // The all filter clears queued rows of every item type.
                    itemTypeBuilder.addAll( ImmutableSet.copyOf( ItemType.values() ) );
                    return Optional.absent();
                }

                @Override
                public Optional<Void> visitNewsPosts() {
                    itemTypeBuilder.add( ItemType.POST );
                    return Optional.absent();
                }

                @Override
                public Optional<Void> visitProfiles() {
                    itemTypeBuilder.add( ItemType.PROFILE );
                    return Optional.absent();
                }

                @Override
                public Optional<Void> visitEntity( final EntityType entityType ) {
                    entityTypeBuilder.add( entityType );
                    return Optional.absent();
                }

                @Override
                public Optional<Void> visitMicroblogs() {
                    itemTypeBuilder.add( ItemType.WORKSTREAM_MESSAGE );
                    return Optional.absent();
                }
            } );
        }
        _indexQueueDAO.deleteByItemType( itemTypeBuilder.build() );
        _indexQueueDAO.deleteByEntityType( entityTypeBuilder.build() );
    }

    @Override
    public long getQueueSize() {
        return _indexQueueDAO.getQueueSize();
    }
}
