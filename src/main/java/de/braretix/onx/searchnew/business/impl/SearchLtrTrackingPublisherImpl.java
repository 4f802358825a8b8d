/*
 * Publishes learn-to-rank tracking records for searches and for feedback as JSON strings to a
 * Kafka topic. Both paths check the settings toggle first, serialize with one shared ObjectMapper
 * that has Joda support, and send through publish, which drops the record when no producer was
 * injected.
 */
package de.braretix.onx.searchnew.business.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.searchnew.business.SearchLtrTrackingPublisher;
import de.braretix.onx.searchnew.business.model.SearchLtrFeedbackTrackingInfo;
import de.braretix.onx.searchnew.business.model.SearchLtrSearchTrackingInfo;
import de.braretix.onx.searchnew.shared.model.LearnToRankToggleValue;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class SearchLtrTrackingPublisherImpl implements SearchLtrTrackingPublisher {
    private static final Logger LOG = LoggerFactory.getLogger( SearchLtrTrackingPublisherImpl.class );
    private final Producer<String, String> _producer;
    private final Settings _settings;
    /**
     * ObjectMapper is thread-safe once configured, so one instance serves all calls; the Joda
     * module is registered in the constructor before any use.
     */
    private final ObjectMapper _mapper = new ObjectMapper();

    @Autowired
    public SearchLtrTrackingPublisherImpl(
        @Nullable @Qualifier("KAFKA_STRING_PRODUCER") final Producer<String, String> producer,
        final Settings settings ) {
        _producer = producer;
        _settings = settings;
        _mapper.registerModule( new JodaModule() );
    }

    @Override
    public void trackSearch( final SearchLtrSearchTrackingInfo trackingInfo ) {
        // Checked before serializing, so disabled tracking does no JSON work.
        if ( _settings.getLearnToRankEnabled() == LearnToRankToggleValue.DISABLED ) {
            return;
        }
        try {
            publish(
                trackingInfo.getSearchTrackingId(),
                _mapper.writeValueAsString( trackingInfo ) );
        }
        catch ( final JsonProcessingException e ) {
            LOG.error( "Error serializing search tracking info to JSON", e );
        }
    }

    @Override
    public void trackFeedback( final SearchLtrFeedbackTrackingInfo trackingInfo ) {
        if ( _settings.getLearnToRankEnabled() == LearnToRankToggleValue.DISABLED ) {
            return;
        }
        try {
            publish(
                trackingInfo.getSearchTrackingId(),
                _mapper.writeValueAsString( trackingInfo ) );
        }
        catch ( final JsonProcessingException e ) {
            LOG.error( "Error serializing feedback tracking info to JSON", e );
        }
    }

    private void publish( final String trackingId, final String json ) {
        if ( _producer == null ) {
            return;
        }
        // The record key is the search tracking id, so search and feedback records for one search
        // share a key; the send result is not waited on.
        _producer.send(
            new ProducerRecord<>( "just.search.ltr.tracking", trackingId, json ) );
    }
}
