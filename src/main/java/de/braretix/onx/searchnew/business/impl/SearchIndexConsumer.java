/*
 * Turns batches of Kafka records from three search-index topics into one search-index update per
 * batch. Each record's key is parsed into a SearchableId and its topic is mapped to the index
 * types it affects, and the merged result goes to SearchService.updateIndexOf. Records whose key
 * parses to null are dropped, and Solr request failures surface as ServiceException.
 */
package de.braretix.onx.searchnew.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.kafka.AbstractKafkaConsumer;
import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerContext;
import de.braretix.onx.searchnew.business.SearchService;
import de.braretix.onx.searchnew.business.model.SearchIndexType;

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

@Service
@Lazy(false)
@ParametersAreNonnullByDefault
public class SearchIndexConsumer extends AbstractKafkaConsumer<String, String> {

    private static final Logger LOG = LoggerFactory.getLogger(SearchIndexConsumer.class);
    private static final String TOPIC_PREFIX = "just.search.index.";

    static final String SUBSCRIBERS_TOPIC = TOPIC_PREFIX + "subscribers";
    static final String PARENTS_TOPIC = TOPIC_PREFIX + "parents";
    static final String VISIBILITIES_TOPIC = TOPIC_PREFIX + "visibilities";

    /**
     * A topic can map to several index types: a record on the parents topic refreshes both PARENTS
     * and PATH. A topic missing from this map gets an empty set, so its records add nothing.
     */
    private static final ImmutableSetMultimap<String, SearchIndexType> SEARCH_INDEX_TYPES_PER_TOPIC =
            ImmutableSetMultimap.of(
                    SUBSCRIBERS_TOPIC, SearchIndexType.SUBSCRIBERS,
                    PARENTS_TOPIC, SearchIndexType.PARENTS,
                    PARENTS_TOPIC, SearchIndexType.PATH,
                    VISIBILITIES_TOPIC, SearchIndexType.VISIBILITIES
            );

    private final SearchService _searchService;

    @Autowired
    public SearchIndexConsumer(
            KafkaConfigurationProvider configProvider, TransactionHelper transactionHelper, SearchService searchService
    ) {
        this(configProvider.stringConsumer("just.toro.SearchIndexConsumer"), transactionHelper,
                searchService
        );
    }

    @VisibleForTesting
    SearchIndexConsumer(
            @Nullable Consumer<String, String> consumer,
            TransactionHelper transactionHelper,
            SearchService searchService
    ) {
        // These three subscribed topics must match the keys of SEARCH_INDEX_TYPES_PER_TOPIC, or
        // their records produce no index types.
        super(consumer, transactionHelper, SUBSCRIBERS_TOPIC, PARENTS_TOPIC, VISIBILITIES_TOPIC);
        _searchService = searchService;
    }

    @Override
    protected Logger getLog() {
        return LOG;
    }

    @Override
    protected void process(ConsumerRecords<String, String> records, KafkaConsumerContext context) {
        // The set multimap removes duplicates across the batch. For example, two parents records
        // and one visibilities record for the same id give that id {PARENTS, PATH, VISIBILITIES}.
        ImmutableSetMultimap.Builder<SearchableId, SearchIndexType> indexTypesPerId = ImmutableSetMultimap.builder();
        for (ConsumerRecord<String, String> record : records) {
            @Nullable SearchableId searchableId = SearchableId.parse(record.key());
            if (searchableId != null) {
                indexTypesPerId.putAll(searchableId, SEARCH_INDEX_TYPES_PER_TOPIC.get(record.topic()));
            }
        }

        try {
            // The whole batch goes in a single call, even when it is empty.
            _searchService.updateIndexOf(indexTypesPerId.build(), false);
        } catch (SolrRequestException e) {
            // A failed Solr request is rethrown as ServiceException, so the failure leaves process
            // instead of being swallowed.
            throw new ServiceException(e);
        }
    }
}
