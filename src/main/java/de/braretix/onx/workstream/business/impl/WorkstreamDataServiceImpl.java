/*
 * Stores and reads workstream messages, their attachments and per-person pinned hide dates through
 * WorkstreamDAO, and keeps three Ehcache-backed caches in front of some of these reads. Two caches
 * map an entity id to its newest workstream date, one for the entity itself ("direct") and one for
 * its descendants ("indirect"); the third maps a person and origin pair to a pinned hide date.
 * When polling is enabled, saving or deleting messages builds an InvalidateNewestMessagesCallback
 * that, once run after commit, evicts the newest-date entries of the messages' origins and of
 * those origins' parents. Pinned hide date writes hit the DAO first and then evict the affected
 * cache entry. Any change to the workstream read config property clears both newest-date caches.
 */
package de.braretix.onx.workstream.business.impl;

import com.ellebex.superoperty.event.SuperopertyChangeEvent;
import com.ellebex.superoperty.event.SuperopertyChangeListener;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.cache.AbstractMapLoadingCacheAccessor;
import de.braretix.onx.common.cache.AbstractSingleLoadingCacheAccessor;
import de.braretix.onx.common.deletion.DeleteTransactionCallback;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.visibility.integration.persistence.EntityParentsDAO;
import de.braretix.onx.workstream.business.WorkstreamDataService;
import de.braretix.onx.workstream.business.WorkstreamReadMonitor;
import de.braretix.onx.workstream.business.WorkstreamTypeAttributeValue;
import de.braretix.onx.workstream.business.model.WorkstreamMessagePublishedStateFilter;
import de.braretix.onx.workstream.integration.persistence.WorkstreamDAO;
import de.braretix.onx.workstream.integration.persistence.model.DBWorkstreamMessageAttachment;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterModel;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;
import de.braretix.onx.workstream.shared.model.attachments.AttachmentType;
import de.braretix.onx.workstream.shared.model.attachments.DriveDocumentAttachment;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

@Service
public class WorkstreamDataServiceImpl implements WorkstreamDataService {

    /**
     * Names the three caches used by the accessors below; the cache name is the constant's own
     * name, and each cache is sized for at most 2000 elements.
     */
    public enum WorkstreamEhcacheName implements EhCacheName {
        NEWEST_WORKSTREAM_DATE_DIRECT, NEWEST_WORKSTREAM_DATE_INDIRECT, PINNED_HIDE_DATE;

        @Override
        public String getCacheName() {
            return name();
        }

        @Override
        public int getMaxElements() {
            return 2000;
        }
    }

    /**
     * Cache of the newest workstream date per entity, keyed by the entity's own id, loaded in bulk
     * from the DAO.
     */
    private static class NewestWorkstreamDateDirectCacheAccessor
                    extends AbstractMapLoadingCacheAccessor<WorkstreamEhcacheName, EntityId, DateTime> {
        private final WorkstreamDAO _workstreamDAO;
        private final WorkstreamReadMonitor _workstreamReadMonitor;

        @ParametersAreNonnullByDefault
        NewestWorkstreamDateDirectCacheAccessor(final EhcacheClient cache, final WorkstreamDAO workstreamDAO,
                        WorkstreamReadMonitor workstreamReadMonitor) {
            super(cache, WorkstreamEhcacheName.NEWEST_WORKSTREAM_DATE_DIRECT);
            this._workstreamDAO = workstreamDAO;
            this._workstreamReadMonitor = workstreamReadMonitor;
        }

        /**
         * Loads dates for a set of keys from the DAO and records one miss event plus the number of
         * keys. For example, a load of 3 ids adds 1 to NEWEST_DIRECT_CACHE_MISS and 3 to
         * NEWEST_DIRECT_CACHE_MISS_PARAMS.
         */
        @Override
        protected Map<? extends EntityId, ? extends DateTime> getFromDatabaseMulti(final Set<? extends EntityId> inputs) {
            _workstreamReadMonitor.count(WorkstreamReadMonitor.What.NEWEST_DIRECT_CACHE_MISS);
            _workstreamReadMonitor.count(WorkstreamReadMonitor.What.NEWEST_DIRECT_CACHE_MISS_PARAMS, inputs.size());
            return this._workstreamDAO.getNewestWorkstreamDateDirect(inputs);
        }

        /**
         * The cache key string is just the entity's numeric id.
         */
        @Override
        protected String keyToString(EntityId key) {
            return Long.toString(key.getId());
        }
    }

    /**
     * Same shape as the direct accessor, but it uses the indirect cache, the DAO's indirect query
     * and the indirect miss counters.
     */
    private static class NewestWorkstreamDateIndirectCacheAccessor
                    extends AbstractMapLoadingCacheAccessor<WorkstreamEhcacheName, EntityId, DateTime> {
        private final WorkstreamDAO _workstreamDAO;
        private final WorkstreamReadMonitor _workstreamReadMonitor;

        @ParametersAreNonnullByDefault
        NewestWorkstreamDateIndirectCacheAccessor(final EhcacheClient cache, final WorkstreamDAO workstreamDAO,
                        WorkstreamReadMonitor workstreamReadMonitor) {
            super(cache, WorkstreamEhcacheName.NEWEST_WORKSTREAM_DATE_INDIRECT);
            this._workstreamDAO = workstreamDAO;
            this._workstreamReadMonitor = workstreamReadMonitor;
        }

        @Override
        protected Map<? extends EntityId, ? extends DateTime> getFromDatabaseMulti(final Set<? extends EntityId> inputs) {
            _workstreamReadMonitor.count(WorkstreamReadMonitor.What.NEWEST_INDIRECT_CACHE_MISS);
            _workstreamReadMonitor.count(WorkstreamReadMonitor.What.NEWEST_INDIRECT_CACHE_MISS_PARAMS, inputs.size());
            return this._workstreamDAO.getNewestWorkstreamDateIndirect(inputs);
        }

        @Override
        protected String keyToString(EntityId key) {
            return Long.toString(key.getId());
        }
    }

    /**
     * Composite cache key of person and origin item; the accessor identifies it through asString
     * rather than through object equality.
     */
    @ParametersAreNonnullByDefault
    private static final class PinnedHideDateCacheKey {
        private final PersonId _personId;
        private final ItemId _originId;

        public PinnedHideDateCacheKey(final PersonId personId, final ItemId originId) {
            super();
            _personId = personId;
            _originId = originId;
        }

        @Nonnull
        public PersonId getPersonId() {
            return this._personId;
        }

        @Nonnull
        public ItemId getOriginId() {
            return this._originId;
        }

        @Nonnull
        public String asString() {
            // Joins the person's numeric id and the origin's string form with "#", so person 42
            // gives "42#" followed by the origin's string.
            return Long.toString(this._personId.getId()) + "#" + this._originId.asString();
        }
    }

    /**
     * Loads one pinned hide date per key. The key stores person before origin, while the DAO takes
     * origin before person, so the arguments are swapped on the way through.
     */
    @ParametersAreNonnullByDefault
    private static class PinnedHideDateCacheAccessor
                    extends AbstractSingleLoadingCacheAccessor<WorkstreamEhcacheName, PinnedHideDateCacheKey, DateTime> {

        private final WorkstreamDAO _workstreamDAO;

        @ParametersAreNonnullByDefault
        PinnedHideDateCacheAccessor(EhcacheClient cache, WorkstreamDAO workstreamDAO) {
            super(cache, WorkstreamEhcacheName.PINNED_HIDE_DATE);
            this._workstreamDAO = workstreamDAO;
        }

        @Override
        protected DateTime getFromDatabaseSingle(PinnedHideDateCacheKey key) {
            return this._workstreamDAO.getPinnedHideDate(key.getOriginId(), key.getPersonId());
        }

        @Override
        protected String keyToString(PinnedHideDateCacheKey key) {
            return key.asString();
        }
    }

    private final WorkstreamDAO _workstreamDAO;
    /**
     * All three accessors are built over the same EhcacheClient, but each one works on its own
     * named cache.
     */
    private final NewestWorkstreamDateDirectCacheAccessor _newestWorkstreamDateDirectCacheAccessor;
    private final NewestWorkstreamDateIndirectCacheAccessor _newestWorkstreamDateIndirectCacheAccessor;
    private final PinnedHideDateCacheAccessor _pinnedHideDateCacheAccessor;
    private final EntityParentsDAO _entityParentsDAO;
    private final WorkstreamReadMonitor _workstreamReadMonitor;
    private final Settings _settings;
    private final TransactionHelper _transactionHelper;

    @Autowired
    @ParametersAreNonnullByDefault
    public WorkstreamDataServiceImpl(EhcacheClient cache, WorkstreamDAO workstreamDAO, EntityParentsDAO entityParentsDAO,
                    WorkstreamReadMonitor workstreamReadMonitor, Settings settings, TransactionHelper transactionHelper) {
        this._workstreamDAO = workstreamDAO;
        this._entityParentsDAO = entityParentsDAO;
        this._workstreamReadMonitor = workstreamReadMonitor;
        this._settings = settings;
        this._newestWorkstreamDateDirectCacheAccessor = new NewestWorkstreamDateDirectCacheAccessor(cache,
                        workstreamDAO, workstreamReadMonitor);
        this._newestWorkstreamDateIndirectCacheAccessor = new NewestWorkstreamDateIndirectCacheAccessor(cache,
                        workstreamDAO, workstreamReadMonitor);
        this._pinnedHideDateCacheAccessor = new PinnedHideDateCacheAccessor(cache, workstreamDAO);
        // Any change to the read config property drops every entry of both newest-date caches,
        // because their contents depend on that configuration; the pinned hide date cache is left
        // untouched.
        this._settings.getWorkstreamReadConfigProperty().addSuperopertyChangeListener(new SuperopertyChangeListener() {
            @Override
            public void superopertyChange(SuperopertyChangeEvent event) {
                WorkstreamDataServiceImpl.this._newestWorkstreamDateDirectCacheAccessor.invalidateAll();
                WorkstreamDataServiceImpl.this._newestWorkstreamDateIndirectCacheAccessor.invalidateAll();
            }
        });
        this._transactionHelper = transactionHelper;
    }

    /**
     * The polling setting is read once, before the transaction begins. The callback then runs only
     * after doInTransaction has returned, so cache eviction follows the commit. If the transaction
     * throws, afterCommit is never reached and nothing is evicted.
     */
    @Override
    public WorkstreamMessageId saveEntry(final DBWorkstreamMessage entry, final ImmutableList<? extends Attachment> attachments,
                    final ItemId coverPictureId, final AttachmentProcessor attachmentProcessor) {
        final DeleteTransactionCallback callback;
        if (this._settings.getWorkstreamReadConfig().isPollingEnabled()) {
            // Building the callback already queries EntityParentsDAO for the parents of the
            // entry's origin, and this happens before and outside the save transaction.
            callback = new InvalidateNewestMessagesCallback(ImmutableList.of(entry));
        } else {
            callback = DeleteTransactionCallback.DO_NOTHING_CALLBACK;
        }
        final WorkstreamMessageId resultId = this._transactionHelper
                        .doInTransaction(new TransactionCallback<WorkstreamMessageId>() {
                            @Override
                            public WorkstreamMessageId doInTransaction(TransactionStatus status) {
                                // The message is saved first so that its id exists, both for the
                                // attachment processor and for the attachment rows.
                                final WorkstreamMessageId messageId = WorkstreamDataServiceImpl.this._workstreamDAO.saveEntry(entry);
                                final ImmutableList<? extends Attachment> processedAttachments;
                                // With no processor, the attachments are stored exactly as passed
                                // in.
                                if (attachmentProcessor == null) {
                                    processedAttachments = attachments;
                                } else {
                                    processedAttachments = attachmentProcessor.processWithWorkstreamMessageId(attachments, messageId);
                                }
                                final ImmutableSet.Builder<ItemId> attachmentsBuilder = ImmutableSet.builder();
                                // The cover is resolved against the processed list, because a
                                // temporary cover id maps to a persisted drive document only after
                                // processing.
                                Optional<DriveDocumentId> coverDocumentId = getPersistedCoverImageId(processedAttachments, coverPictureId);
                                coverDocumentId.ifPresent(attachmentsBuilder::add);
                                // The builder is an insertion-ordered set: the cover comes first,
                                // then attachment ids in list order, with nulls dropped and
                                // duplicates kept at their first position. For example, cover D2
                                // with attachments [D1, D2] gives {D2, D1}.
                                processedAttachments.stream().map(Attachment::getId).filter(Objects::nonNull)
                                                .forEach(attachmentsBuilder::add);
                                WorkstreamDataServiceImpl.this._workstreamDAO.saveAttachments(messageId, attachmentsBuilder.build());
                                return messageId;
                            }
                        });
        callback.afterCommit();
        return resultId;
    }

    @Override
    public void publish(final Set<WorkstreamMessageId> messageIds, final Date publishDate) {
        this._workstreamDAO.publish(messageIds, publishDate);
    }

    @Override
    public List<DBWorkstreamMessage> getWorkstream(final ItemId itemId,
                    final WorkstreamMessagePublishedStateFilter publishedStateFilter, final Boolean pinned, final Date offset,
                    final Date maxAge, final Integer max, final WorkstreamFilterModel filter, final PersonId personId,
                    final Set<String> roles, ImmutableSet<ItemId> originIds) {
        return this._workstreamDAO.getWorkstream(itemId, publishedStateFilter, pinned, offset, maxAge, max, filter, personId,
                        roles, originIds);
    }

    @Override
    public ImmutableSet<WorkstreamMessageId> getMessagesByAttributes(Set<WorkstreamTypeAttributeValue> typeAndAttributes) {
        return this._workstreamDAO.getMessagesByAttributes(typeAndAttributes);
    }

    @Override
    public DeleteTransactionCallback deleteEntriesByIds(final Set<WorkstreamMessageId> ids) {
        if (ids.isEmpty()) {
            return DeleteTransactionCallback.DO_NOTHING_CALLBACK;
        }
        DeleteTransactionCallback result;
        if (this._settings.getWorkstreamReadConfig().isPollingEnabled()) {
            // The entries are loaded before they are deleted, because the callback needs their
            // origin ids, which cannot be read once the rows are gone.
            result = new InvalidateNewestMessagesCallback(this._workstreamDAO.getEntries(ids).values());
        } else {
            result = DeleteTransactionCallback.DO_NOTHING_CALLBACK;
        }
        this._workstreamDAO.deleteEntriesByIds(ids);
        return result;
    }

    /**
     * Captures the cache keys to evict when it is constructed, so it keeps working after the
     * messages themselves have been deleted.
     */
    private final class InvalidateNewestMessagesCallback implements DeleteTransactionCallback {
        private final Set<EntityId> _directEntities;
        private final ImmutableSet<EntityId> _indirectEntities;

        private InvalidateNewestMessagesCallback(@Nonnull final Iterable<DBWorkstreamMessage> messages) {
            super();
            // Only origins that are EntityId instances become direct keys; others are dropped. For
            // example, origins E1 (an entity) and X (not an entity) give direct keys {E1}.
            this._directEntities = FluentIterable.from(messages).transform(DBWorkstreamMessage.GET_ORIGIN_ITEM_ID)
                            .filter(EntityId.class).toSet();
            // The indirect keys are the parent values returned for the direct keys; copying them
            // into a set removes parents shared by several origins.
            this._indirectEntities = ImmutableSet
                            .copyOf(WorkstreamDataServiceImpl.this._entityParentsDAO.getEntityParents(this._directEntities).values());
        }

        @Override
        public void afterCommit() {
            WorkstreamDataServiceImpl.this._newestWorkstreamDateDirectCacheAccessor.invalidateKeys(this._directEntities);
            WorkstreamDataServiceImpl.this._newestWorkstreamDateIndirectCacheAccessor.invalidateKeys(this._indirectEntities);
        }
    }

    @Override
    public DBWorkstreamMessage getEntryByOriginAndType(final ItemId originId, final WorkstreamMessageType type) {
        return this._workstreamDAO.getEntryByOriginAndType(originId, type);
    }

    @Override
    public void updateModifiedAt(final WorkstreamMessageId id, final Date date) {
        this._workstreamDAO.updateModifiedAt(id, date);
    }

    @Override
    public void updatePinned(final WorkstreamMessageId id, final boolean pinned, final PersonId pinAuthor,
                    final DateTime pinDate) {
        this._workstreamDAO.updatePinned(id, pinned, pinAuthor, pinDate);
    }

    @Override
    public void updatePinnedHideDate(final ItemId originId, final PersonId personId, final DateTime hideDate) {
        this._workstreamDAO.updatePinnedHideDate(originId, personId, hideDate);
        this._pinnedHideDateCacheAccessor.invalidateKeyAndWait(new PinnedHideDateCacheKey(personId, originId));
    }

    @Override
    public DateTime getPinnedHideDate(final ItemId originId, final PersonId personId) {
        return this._pinnedHideDateCacheAccessor.getSingle(new PinnedHideDateCacheKey(personId, originId));
    }

    @Override
    public void deletePinnedHideDate(final ItemId originId, final PersonId personId) {
        this._workstreamDAO.deletePinnedHideDate(originId, personId);
        this._pinnedHideDateCacheAccessor.invalidateKeyAndWait(new PinnedHideDateCacheKey(personId, originId));
    }

    @Override
    public void deletePinnedHideDatesByOrigins(final Set<? extends ItemId> originIds) {
        this._workstreamDAO.deletePinnedHideDatesByOrigins(originIds);
        this._pinnedHideDateCacheAccessor.invalidateAll();
    }

    @Override
    public void deletePinnedHideDatesByPersons(final Set<PersonId> personIds) {
        this._workstreamDAO.deletePinnedHideDatesByPersons(personIds);
        this._pinnedHideDateCacheAccessor.invalidateAll();
    }

    @Override
    public ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getEntries(final Set<WorkstreamMessageId> typedIds) {
        return this._workstreamDAO.getEntries(typedIds);
    }

    @Override
    public DBWorkstreamMessage getMessageAttachedTo(final ItemId forItem) {
        return this._workstreamDAO.getMessageAttachedTo(forItem);
    }

    @Override
    public ImmutableMap<ItemId, WorkstreamMessageId> getWorkstreamEntryIdsByAttachments(final Set<? extends ItemId> attachmentIds) {
        return this._workstreamDAO.getWorkstreamEntryIdsByAttachments(attachmentIds);
    }

    @Override
    public ImmutableMap<ItemId, WorkstreamMessageId> getMicroblogEntryIdsByAttachments(final Set<? extends ItemId> attachmentIds) {
        return this._workstreamDAO.getMicroblogEntryIdsByAttachments(attachmentIds);
    }

    @Override
    public ImmutableSet<WorkstreamMessageId> getWorkstreamMessageIdsByOrigins(final Set<? extends ItemId> originIds) {
        return this._workstreamDAO.getWorkstreamMessageIdsByOrigins(originIds);
    }

    @Override
    public ImmutableListMultimap<WorkstreamMessageId, ItemId> getAttachedItemIds(final Set<WorkstreamMessageId> ids) {
        return this._workstreamDAO.getAttachedItemIds(ids);
    }

    @Override
    public ImmutableMap<WorkstreamMessageId, Date> getNewMessagesSince(final ItemId itemId, final Date sinceDate,
                    final WorkstreamFilterModel filter, final PersonId personId, final Set<String> roles) {
        return this._workstreamDAO.getNewMessagesSince(itemId, sinceDate, filter, personId, roles);
    }

    @Nonnull
    @Override
    public ImmutableSet<WorkstreamMessageId> getAllNewMessagesByOthersSince(final ItemId itemId, @Nullable final Date sinceDate,
                    final WorkstreamFilterModel filter, @Nullable final PersonId personId, final Set<String> roles) {
        return this._workstreamDAO.getNewMessagesByOthersSince(itemId, sinceDate, filter, personId, roles);
    }

    @Override
    public void deleteAttachment(final WorkstreamMessageId messageId, final ItemId attachmentId) {
        this._workstreamDAO.deleteAttachment(messageId, attachmentId);
    }

    @Override
    public void updateAttachments(final WorkstreamMessageId messageId, final ItemId coverPictureId,
                    final ImmutableSet<ItemId> itemsToDelete, final ImmutableList<? extends Attachment> attachmentsToAdd,
                    final AttachmentProcessorForEdits attachmentProcessor) {
        final DBWorkstreamMessage oldEntry = this._workstreamDAO.getEntries(ImmutableSet.of(messageId)).get(messageId);
        final ItemId originId = oldEntry.getOriginItemId();
        // Attachments marked for deletion are removed first, so the remaining ids read back
        // exclude them.
        ImmutableList<ItemId> remainingAttachmentIds = deleteAttachmentsAndGetRemainingIds(messageId, itemsToDelete);
        ImmutableList<? extends Attachment> attachmentsAddedToDrive;
        if (attachmentProcessor != null) {
            attachmentsAddedToDrive = attachmentProcessor.processWithOriginId(attachmentsToAdd, originId);
        } else {
            attachmentsAddedToDrive = attachmentsToAdd;
        }
        // The final order is cover, then the remaining attachments by position, then the new ones,
        // with duplicates kept once. For example, remaining [A, B], new [C] and cover B give {B,
        // A, C}.
        Optional<DriveDocumentId> coverDocumentId = getPersistedCoverImageId(attachmentsAddedToDrive, coverPictureId);
        ImmutableSet.Builder<ItemId> attachmentUpdateBuilder = ImmutableSet.builder();
        coverDocumentId.ifPresent(attachmentUpdateBuilder::add);
        attachmentUpdateBuilder.addAll(remainingAttachmentIds);
        attachmentsAddedToDrive.stream().map(Attachment::getId).filter(Objects::nonNull)
                        .forEach(attachmentUpdateBuilder::add);

        // The DAO receives the complete ordered set, not just the changes.
        this._workstreamDAO.updateAttachments(messageId, attachmentUpdateBuilder.build());
    }

    private ImmutableList<ItemId> deleteAttachmentsAndGetRemainingIds(final WorkstreamMessageId messageId,
                    final ImmutableSet<ItemId> itemsToDelete) {
        this._workstreamDAO.deleteAttachments(messageId, itemsToDelete);
        return this._workstreamDAO.getAttachments(messageId).stream()
                        .sorted(Comparator.comparingInt(DBWorkstreamMessageAttachment::getPosition))
                        .map(DBWorkstreamMessageAttachment::getItemId).collect(ImmutableList.toImmutableList());
    }

    /**
     * @return the DriveDocumentId of the coverImageId if either already persisted or submitted with a DriveTempId, empty otherwise
     */
    private Optional<DriveDocumentId> getPersistedCoverImageId(final ImmutableList<? extends Attachment> persistedAttachments,
                    @Nullable final ItemId coverImageId) {
        // A temporary drive id is matched to the processed drive-document attachment carrying that
        // temp id, and that attachment's persisted id is returned; with no match, the result is
        // empty. Any other non-null id is cast to DriveDocumentId, so an id of another type throws
        // a ClassCastException, while null gives empty.
        if (coverImageId != null && ItemType.DRIVE_TEMP_DOCUMENT.equals(coverImageId.getType())) {
            Optional<DriveDocumentAttachment> coverAttachment = persistedAttachments.stream()
                            .filter(it -> it.getType().equals(AttachmentType.DRIVE_DOCUMENT))
                            .map(it -> (DriveDocumentAttachment) it).filter(it -> coverImageId.equals(it.getTempId())).findFirst();
            return coverAttachment.map(DriveDocumentAttachment::getId);
        }
        return Optional.ofNullable((DriveDocumentId) coverImageId);
    }

    @Override
    public ImmutableMap<EntityId, DateTime> getNewestWorkstreamDateDirect(final Set<EntityId> entityIds) {
        _workstreamReadMonitor.count(WorkstreamReadMonitor.What.NEWEST_DIRECT_REQUESTS);
        _workstreamReadMonitor.count(WorkstreamReadMonitor.What.NEWEST_DIRECT_REQUESTS_PARAMS, entityIds.size());
        return this._newestWorkstreamDateDirectCacheAccessor.getMap(entityIds);
    }

    @Override
    public ImmutableMap<EntityId, DateTime> getNewestWorkstreamDateIndirect(final Set<EntityId> entityIds) {
        _workstreamReadMonitor.count(WorkstreamReadMonitor.What.NEWEST_INDIRECT_REQUESTS);
        _workstreamReadMonitor.count(WorkstreamReadMonitor.What.NEWEST_INDIRECT_REQUESTS_PARAMS, entityIds.size());
        return this._newestWorkstreamDateIndirectCacheAccessor.getMap(entityIds);
    }

    @Override
    public void invalidateIndirectParents(final Iterable<EntityId> changedParents) {
        this._newestWorkstreamDateIndirectCacheAccessor.invalidateKeys(changedParents);
    }

    @Override
    public void updateAttributes(WorkstreamMessageId msgId, Map<String, String> attributes) {
        this._workstreamDAO.updateAttributes(msgId, attributes);
    }

    @Override
    public ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getMessagesForTypeAndSubject(
                    Set<WorkstreamMessageType> types, Set<? extends ItemId> subjects) {
        return this._workstreamDAO.getMessagesForTypeAndSubject(types, subjects);
    }

    @Override
    public ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getMessagesForTypeSubjectAndAttribute(
                    WorkstreamMessageType type, ItemId subject, String attributeKey, String attributeValue) {
        return this._workstreamDAO.getMessagesForTypeSubjectAndAttribute(type, subject, attributeKey, attributeValue);
    }
}
