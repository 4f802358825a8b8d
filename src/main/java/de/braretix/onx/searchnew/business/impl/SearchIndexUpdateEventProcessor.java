/*
 * Turns update events of one type into search index queue entries and queues them. The event type
 * dispatches to a visitor that builds the entries from the item ids with the children, workstream
 * and settings services; the result goes to the search index service only when it holds entries.
 */
package de.braretix.onx.searchnew.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.events.business.UpdateEventProcessor;
import de.braretix.onx.events.shared.server.model.UpdateEventType;
import de.braretix.onx.searchnew.business.SearchIndexService;
import de.braretix.onx.searchnew.shared.server.model.DBSearchIndexQueueEntry;
import de.braretix.onx.workstream.business.WorkstreamService;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service( "searchIndexUpdateEventProcessor" )
public class SearchIndexUpdateEventProcessor implements UpdateEventProcessor {

    private static final Logger LOG = LoggerFactory.getLogger( SearchIndexUpdateEventProcessor.class );

    @Autowired
    private EntityChildrenService _entityChildrenService;

    @Autowired
    private WorkstreamService _workstreamService;

    @Autowired
    private SearchIndexService _searchIndexService;

    @Autowired
    private Settings _settings;

    /**
     * {@inheritDoc}
     */
    @Override
    public void processEventsOfType( final UpdateEventType eventType, final Set<ItemId> itemIds ) {
        LOG.info( "Processing events..." );
        final UpdateEventTypeToDBSearchIndexQueueEntriesVisitor visitor =
            new UpdateEventTypeToDBSearchIndexQueueEntriesVisitor( itemIds, _entityChildrenService, _workstreamService, _settings );
        // The visitor chosen by the event type builds the queue entries from these ids.
        final Set<DBSearchIndexQueueEntry> indexingItems = eventType.accept( visitor );

        // An empty result queues nothing, skipping the queue insert entirely.
        if ( !CollectionUtil.isEmpty( indexingItems ) ) {
            _searchIndexService.queueItemsForIndex( indexingItems );
        }
        LOG.info( "Processing events done!" );
    }
}
