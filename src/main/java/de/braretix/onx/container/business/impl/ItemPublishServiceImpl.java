/*
 * Publishes item changes as string records on the Kafka topic "just.items", keyed by the item id's
 * string form. A deletion is sent with a null value, and a publication is sent with a JSON value
 * holding the name, the visibility flag and an optional admin id. Sends are asynchronous, and
 * failures are only logged through a callback. The producer may be absent: publishing then does
 * nothing, isReady reports false, and beginRefill throws, so callers check isReady first.
 */
package de.braretix.onx.container.business.impl;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.kafka.client.KafkaCleaningProducerState;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.ItemPublishService;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class ItemPublishServiceImpl implements ItemPublishService
{
    private final static Logger                         LOG          = LoggerFactory.getLogger( ItemPublishServiceImpl.class );
    private final static String                         ITEMS_TOPIC  = "just.items";
    
    @CheckForNull
    private final KafkaCleaningProducer<String, String> _producer;

    @Autowired
    public ItemPublishServiceImpl ( @Nullable @Qualifier ( "KAFKA_STRING_PRODUCER" ) KafkaCleaningProducer<String, String> producer )
    {
        _producer = producer;
    }

    @Nonnull
    private static Callback callback ( final String text )
    {
        // Runs once the send completes; only a failure is logged, with the given text, and nothing
        // is retried.
        return ( metadata, exception ) -> {
            if ( exception != null )
            {
                LOG.error( text, exception );
            }
        };
    }

    @Override
    public void publishItemDeletions ( final Set<? extends ItemId> deletedItems )
    {
        if ( _producer != null )
        {
            // This null check is what keeps publishDelete safe, because publishDelete uses
            // _producer directly.
            deletedItems.forEach( this::publishDelete );
        }
    }

    private void publishDelete ( final ItemId itemId )
    {
        // A null value marks the key as deleted, which Kafka treats as a tombstone on a compacted
        // topic.
        _producer.send( record( itemId, null ), callback( "could not publish delete" ) );
    }

    @Nonnull
    private ProducerRecord<String, String> record ( final ItemId itemId, @Nullable final String value )
    {
        // Every record goes to the same topic with the item id string as key; keyHasType inspects
        // keys of this form.
        return new ProducerRecord<>( ITEMS_TOPIC, itemId.asString(), value );
    }

    @Override
    public void publishItem ( final ItemId itemId, final String name, final boolean newVersionPublic, final PersonId admin )
    {
        if ( _producer != null )
        {
            final JSONObject value = new JSONObject();
            value.put( "name", name );
            value.put( "newVersionPublic", newVersionPublic );
            // When admin is null, the JSON simply has no "admin" field.
            if ( admin != null )
            {
                value.put( "admin", admin.getId() );
            }
            _producer.send( record( itemId, value.toString() ), callback( "could not publish entity" ) );
        }
    }

    @Override
    public boolean isReady ()
    {
        return _producer != null;
    }

    @Override
    public KafkaCleaningProducerState<String> beginRefill ()
    {
        if ( _producer == null )
        {
            throw new IllegalStateException( "Producer is not ready you have to check by calling isReady()!" );
        }
        // The refill is started on the same topic that publishItem and the deletions write to.
        return _producer.beginRefill( ITEMS_TOPIC );
    }

    @Override
    public boolean keyHasType ( final String key, final ItemType itemType )
    {
        // Matches the type name followed by a comma as a prefix. For a type named X, "X,1"
        // matches, but "X" alone and "XY,1" do not. A null key gives false.
        return key != null && key.startsWith( itemType.name() + "," );
    }
}
