/*
 * Publishes migrated drive objects to a Kafka topic as JSON. It also runs a fixed sequence of bulk
 * database migrations, timing each with a caller-supplied StopWatch and flushing both caches
 * afterwards. The Kafka producer is optional: isReady reports whether it was injected, and
 * publishMigratedObject fails without it.
 */
package de.braretix.onx.migration.drive.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.ellebex.toro.cache.memcached.MemcachedClientCache;
import com.google.common.annotations.VisibleForTesting;

import de.braretix.onx.migration.drive.DriveDocumentMigrationService;
import de.braretix.onx.migration.drive.MigratedObject;
import de.braretix.onx.migration.integration.persistence.MigratedItemDAO;

import java.io.UncheckedIOException;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

@Service
@ParametersAreNonnullByDefault
public class DriveDocumentMigrationServiceImpl implements DriveDocumentMigrationService {

    /**
     * Package-visible so tests can check which topic records go to.
     */
    @VisibleForTesting
    static final String MIGRATION_TOPIC = "just.migration.documents";
    private static final Logger LOG = LoggerFactory.getLogger(DriveDocumentMigrationServiceImpl.class);

    private final ObjectMapper _mapper = new ObjectMapper();

    @CheckForNull
    private final Producer<String, String> _producer;

    private final MigratedItemDAO _migratedItemDAO;

    private final MemcachedClientCache _memcachedClient;
    private final EhcacheClient _ehcacheClient;

    @Autowired
    public DriveDocumentMigrationServiceImpl(
            @Nullable @Qualifier("KAFKA_STRING_PRODUCER") final Producer<String, String> producer,
            final MigratedItemDAO migratedItemDAO,
            final MemcachedClientCache memcachedClient,
            final EhcacheClient ehcacheClient) {
        _producer = producer;
        _migratedItemDAO = migratedItemDAO;
        _memcachedClient = memcachedClient;
        _ehcacheClient = ehcacheClient;
    }

    @Override
    public void publishMigratedObject(final MigratedObject migratedObject) {
        try {
            // Serialization happens before the producer check, so a JSON error surfaces as
            // UncheckedIOException even when no producer exists.
            final String json = _mapper.writeValueAsString(migratedObject);
            if (_producer == null) {
                throw new IllegalStateException("Kafka producer for sending migration data is null");
            }

            // Keyed by the origin id, so with Kafka's default partitioner all records of one
            // origin land in the same partition and keep their order. The send is not awaited and
            // has no callback, so a broker failure is not reported here.
            _producer.send(new ProducerRecord<>(MIGRATION_TOPIC, migratedObject.getOriginId(), json));
            LOG.info(json);
        } catch (final JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void migrateDriveDocuments(final StopWatch stopWatch) {
        // Each phase calls start and then stop on the shared watch. StopWatch rejects a second
        // start while it is running, so a DAO exception leaves the watch running and skips the
        // cache flushes below.
        stopWatch.start("migrating comments");
        final int migratedComments = _migratedItemDAO.migrateComments();
        LOG.info("migrated " + migratedComments + " comments");
        stopWatch.stop();

        stopWatch.start("migrating likes");
        final int migratedLikes = _migratedItemDAO.migrateLikes();
        LOG.info("migrated " + migratedLikes + " likes");
        stopWatch.stop();

        stopWatch.start("migrating subscriptions");
        final int migratedSubscriptions = _migratedItemDAO.migrateSubscriptions();
        LOG.info("migrated " + migratedSubscriptions + " subscriptions");
        stopWatch.stop();

        stopWatch.start("migrating attachments");
        final int migratedAttachments = _migratedItemDAO.migrateMicroblogAttachments();
        LOG.info("migrated " + migratedAttachments + " attachments");
        stopWatch.stop();

        LOG.info("flusing caches after migration");
        // Both caches are flushed only after all four DAO calls have returned.
        _memcachedClient.flush();
        _ehcacheClient.flush();

        LOG.info(stopWatch.prettyPrint());
    }

    @Override
    public boolean isReady() {
        // False when the optional producer bean was absent, in which case publishMigratedObject
        // throws IllegalStateException.
        return _producer != null;
    }

}
