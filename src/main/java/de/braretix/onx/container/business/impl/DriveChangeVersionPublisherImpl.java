package de.braretix.onx.container.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.server.util.DateUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.kafka.client.KafkaCleaningProducerState;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.container.business.DriveChangeVersionPublisher;
import de.braretix.onx.container.business.EntityVersionReadWriteDataService;
import de.braretix.onx.container.business.events.DriveChangesConnectedEvent;
import de.braretix.onx.container.business.events.EntityVersionUpdateEvent;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.integration.persistence.EntityVersionDriveChangeDAO;
import de.braretix.onx.container.shared.model.DriveChangeId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.util.EntityVersionUtil;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.joda.time.DateTime;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * This implementation of {@link DriveChangeVersionPublisher} listens to {@link EntityVersionUpdateEvent}s to see when a
 * publicity change can be triggered.
 *
 */
@Service
@ParametersAreNonnullByDefault
public class DriveChangeVersionPublisherImpl implements DriveChangeVersionPublisher,
    ServerEventHandler,
    JucoServerVersionUpdateProcessor {

    /**
     * Name of the JSON element containing the date this entity (=drive change) will expire, i.e. all versions become
     * non published.
     */
    @VisibleForTesting
    static final String EXPIRATION_DATE = "expirationDate";
    /**
     * Name of the JSON element containing the date the entity (= drive change) was released first.
     */
    @VisibleForTesting
    static final String FIRST_PUBLISHED_DATE = "firstPublishedDate";
    /**
     * Name of the JSON element containing the first published entity version.
     */
    @VisibleForTesting
    static final String FIRST_PUBLISHED_VERSION = "firstPublishedVersion";
    /**
     * Name of the JSON element containing the first entity version (even if not published).
     */
    @VisibleForTesting
    static final String FIRST_VERSION = "firstVersion";
    private static final int CHUNK_SIZE = 100;

    private static final String TOPIC = "just.change.version";

    private final EntityVersionDriveChangeDAO _entityVersionDriveChangeDAO;
    private final EntityVersionReadWriteDataService _entityVersionReadWriteDataService;
    @CheckForNull
    private final KafkaCleaningProducer<String, String> _producer;
    private final Settings _settings;

    @Autowired
    public DriveChangeVersionPublisherImpl(EntityVersionDriveChangeDAO entityVersionDriveChangeDAO,
                                           EntityVersionReadWriteDataService entityVersionReadWriteDataService,
                                           @Nullable @Qualifier("KAFKA_STRING_PRODUCER") KafkaCleaningProducer<String, String> producer,
                                           Settings settings) {
        _entityVersionDriveChangeDAO = entityVersionDriveChangeDAO;
        _entityVersionReadWriteDataService = entityVersionReadWriteDataService;
        _producer = producer;
        _settings = settings;
    }

    /** For the changes provided, sends Kafka messages. */
    @VisibleForTesting
    void publishChanges(final Iterable<DriveChangeId> changes,
                        final Predicate<EntityVersionId> versionPredicate) {
        // The merge function keeps the last entry for a repeated change ID; without it,
        // Collectors.toMap would throw on duplicates. No change dates are known on this path, so
        // every value is absent.
        publishChanges(StreamSupport.stream(changes.spliterator(), false)
                .collect(Collectors.toMap(
                        Function.identity(), changeId -> Optional.absent(),
                        (l, r) -> r)), versionPredicate);
    }

    /**
     * For the changes provided, evaluates the published entity versions and sends a Kafka message if necessary.
     *
     * @param changes        mapping from the changes to publish to their optional change date
     * @param versionPredicate additional condition for interesting drive change versions
     */
    @VisibleForTesting
    void publishChanges(final Map<DriveChangeId, Optional<DateTime>> changes,
                        final Predicate<EntityVersionId> versionPredicate) {
        final Map<DriveChangeId, Optional<DateTime>> nonNullChanges = Maps.filterKeys(changes, Objects::nonNull);

        // versionPredicate filters the versions attached to each change, for example to exclude
        // versions that are being deleted.
        final ImmutableSetMultimap<DriveChangeId, EntityVersionId> versionsByChange =
            ImmutableSetMultimap.copyOf(Multimaps.filterValues(
                _entityVersionDriveChangeDAO.getEntityVersionsForDriveChanges(nonNullChanges.keySet()),
                versionPredicate));

        // Collects the distinct version IDs across all changes, so the models are loaded in a
        // single lookup.
        final ImmutableSet<EntityVersionId> entityVersionIds = versionsByChange.inverse().keySet();
        // get the version models for all mentioned version IDs
        final ImmutableMap<EntityVersionId, EntityVersion> versionMap =
            _entityVersionReadWriteDataService.getByIdsAsMap(entityVersionIds);

        final DateTime driveDocumentMigrationDate = _settings.getDriveDocumentMigrationDate();
        nonNullChanges.forEach((change, optionalChangeDate) -> {
            final ImmutableSet<EntityVersionId> versionIds = versionsByChange.get(change);
            // IDs with no loaded model are dropped. The list is sorted by entity version ID, so
            // first() and last() mean the lowest and highest ID.
            final FluentIterable<EntityVersion> versions = FluentIterable.from(FluentIterable.from(versionIds)
                .transform(versionMap::get)
                .filter(Objects::nonNull)
                .toSortedList(EntityVersion.ENTITY_VERSION_ID_ORDERING));
            // A change with no remaining versions gets a null message value, meaning it has no
            // publicity.
            if (versions.isEmpty()) {
                // consistency restored, let's send null -> no publicity
                send(change, null);
            } else {
                JSONObject json = new JSONObject();
                // first ever version, even not published
                final EntityVersion firstVersion = versions.first().orNull();
                if (firstVersion != null) {
                    json.put(FIRST_VERSION, firstVersion.getVersionString());
                }
                // filtering out all valid (= published) entity versions
                final FluentIterable<EntityVersion> publicVersions =
                    versions.filter(version -> version.getStatus().isPublished());
                final EntityVersion firstPublicVersion = publicVersions.first().orNull();
                if (firstPublicVersion != null) {
                    json.put(FIRST_PUBLISHED_VERSION, firstPublicVersion.getVersionString());
                    json.put(FIRST_PUBLISHED_DATE, DateUtil.formatDateISO(releaseDate(firstPublicVersion)));
                } else if (optionalChangeDate.isPresent() && driveDocumentMigrationDate != null) {
                    final DateTime changeDate = optionalChangeDate.get();
                    // the change happened before the document migration
                    if (changeDate.isBefore(driveDocumentMigrationDate)) {
                        json.put(FIRST_PUBLISHED_DATE, DateUtil.formatDateISO(changeDate.toDate()));
                    }
                }
                // the versions are ordered by entity version id, so this is the last published version
                final EntityVersion lastPublicVersion = publicVersions.last().orNull();
                if (lastPublicVersion != null) {
                    // The expiration date is written only if the last published version has one.
                    // Earlier published versions are not consulted.
                    final DateWithoutTimezone expirationDate = EntityVersionUtil.expirationDate(lastPublicVersion);
                    if (expirationDate != null) {
                        json.put(EXPIRATION_DATE, DateUtil.formatDateISO(expirationDate));
                    }
                }

                send(change, json.toString());
            }
        });
    }

    @Nonnull
    private static DateWithoutTimezone releaseDate(final EntityVersion version) {
        // The date is taken in order from release, modification, then creation date, with a new
        // DateWithoutTimezone as the last resort, so it never returns null.
        return
            FluentIterable
                .of(version.getReleaseDate(), version.getModificationDate(), version.getCreationDate())
                .firstMatch(Objects::nonNull)
                .or(DateWithoutTimezone::new);
    }

    /** Sends the publicity info for a change to the {@value #TOPIC} topic. */
    private void send(
        DriveChangeId change,
        @Nullable String s) {
        // Without a configured producer, nothing is sent and no error is raised.
        if (_producer != null) {
            _producer.send(new ProducerRecord<>(TOPIC,
                change.getId(),
                s));
        }
    }

    /**
     * When something has happened to entity versions (they are created/updated or deleted), checks which changes are
     * affected and their publicity has to be re-evaluated.
     */
    private void publishEntityVersions(final Set<EntityVersionId> entityVersionIds,
                                       final Predicate<EntityVersionId> versionPredicate) {
        // find changes attached to the updated version IDs
        final ImmutableMap<EntityVersionId, DriveChangeId> changesForVersions =
            _entityVersionDriveChangeDAO.getDriveChangesForEntityVersions(entityVersionIds);
        // send all affected changes to the given topic
        publishChanges(changesForVersions.values(), versionPredicate);
    }

    /** When an {@link EntityVersionUpdateEvent} occurs, finds all associated drive changes and re-evaluates them. */
    @Subscribe
    @AllowConcurrentEvents
    public void onEntityVersionUpdated(EntityVersionUpdateEvent e) {
        // Re-evaluates every drive change attached to the single updated version. No version is
        // excluded.
        publishEntityVersions(ImmutableSet.of(e.getVersion().getId()), Predicates.alwaysTrue());
    }

    /** When a new connection between changes and entity versions has been created, re-evaluates the publicity of those changes. */
    @Subscribe
    @AllowConcurrentEvents
    public void onChangesConnected(DriveChangesConnectedEvent e) {
        publishChanges(e.getChanges(), Predicates.alwaysTrue());
    }

    @Override
    public void deleteEntityVersions(Set<EntityVersionId> entityVersionIds) {
        // The DB rows for these versions still exist at this point, so their changes are still
        // found. The predicate then treats the deleted versions as already gone. A change left
        // with no other versions is sent a null value.
        publishEntityVersions(entityVersionIds, Predicates.not(entityVersionIds::contains));
    }

    /** Creates a new {@link KafkaCleaningProducerState}, clears the topic and sends all drive changes into it. */
    @Override
    public void publishAllDriveChangeVersions() {
        if (_producer != null) {
            // try-with-resources closes the refill state even if publishing fails. finishRefill()
            // is only reached once every chunk has been published.
            try (final KafkaCleaningProducerState<String> state = _producer.beginRefill(TOPIC)) {
                // Drive changes are processed 100 at a time, so each batch of DAO and service
                // lookups stays bounded.
                _entityVersionDriveChangeDAO.forAllDriveChanges(CHUNK_SIZE,
                    changes -> publishChanges(changes, Predicates.alwaysTrue()));
                state.finishRefill();
            }
        }
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.PUBLISH_DRIVE_CHANGE_VERSIONS;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        return UpdateBehaviour.onceOnMasterForVersion(this, "10.0.0-60");
    }

    @Override
    public void process() {
        publishAllDriveChangeVersions();
    }
}
