package de.braretix.onx.workstream.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.deletion.DeleteTransactionCallback;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.business.model.WorkstreamMessagePublishedStateFilter;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterModel;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * Manages data access to the workstream module
 * 
 */
@ParametersAreNonnullByDefault
public interface WorkstreamDataService {
    /**
     * Used to process attachments of a workstream message because we need its id
     * 
     */
    @ParametersAreNonnullByDefault
    public interface AttachmentProcessor {

        /**
         * Given a workstream message id of an existing workstream message, this should return a new list of attachments that
         * correspond to the input list of attachments, but with the workstream message id set in their workstream message id
         * attribute.
         * 
         * @param attachments
         *            The input list of attachments. Must not be null.
         * @param wmId
         *            A workstream message id. Must not be null.
         * @return A list of attachments with the workstream message id set in attribute workstreamMessageId. A copy of the input
         *         list does not need to be made if no modification would be made to an attachment.
         */
        @Nonnull
        ImmutableList<? extends Attachment> processWithWorkstreamMessageId(ImmutableList<? extends Attachment> attachments,
                WorkstreamMessageId wmId);

    }

    /**
     * Used to set the origin of {@link Attachment}s during an
     * {@link #updateAttachments(WorkstreamMessageId, ItemId, ImmutableSet, ImmutableList, AttachmentProcessorForEdits)}.
     *
     */
    @ParametersAreNonnullByDefault
    public interface AttachmentProcessorForEdits {

        /**
         * Given an origin id of an existing workstream message, this should return a new list of attachments that
         * correspond to the input list of attachments, but with the workstream message origin id set in their attributes.
         * 
         * @param attachments
         *            The input list of attachments. Must not be null.
         * @param originId
         *            A workstream message origin id. May be null.
         * @return A list of attachments with the workstream message origin id set in their attributes. A copy of the input
         *         list does not need to be made if no modification would be made. Must not be null.
         */
        @Nonnull
        ImmutableList<? extends Attachment> processWithOriginId(ImmutableList<? extends Attachment> attachments,
                @Nullable ItemId originId);

    }

    /**
     * Add/modify an existing entry.
     *
     * @param message
     *            This is going to most likely be an object fetched through
     *            {@link #getEntry(WorkstreamMessageId)}.
     * @param attachments
     *            Each attachment's workstream message id attribute must be set to at least null. May not be null.
     * @param attachmentProcessor
     *            This will be provided with the newly assigned/set workstream message id before the attachments are saved.
     */
    @Nonnull
    WorkstreamMessageId saveEntry(DBWorkstreamMessage message, ImmutableList<? extends Attachment> attachments,
            @Nullable final ItemId originId, @Nullable final AttachmentProcessor attachmentProcessor);

    /**
     * Both arguments are non-null by default. The single publishedAt applies to every id in the
     * set.
     */
    void publish(Set<WorkstreamMessageId> messageIds, Date publishedAt);

    /**
     * Get all workstream entries including attachments.
     *
     * @param subjectId
     *            May not be null. The id to filter for (originId)
     * @param pinned
     *            only fetch pinned entries if set - otherwise all entries are fetched
     * @param offset
     *            may be null. start the list after this date, paginated list
     * @return all workstream entries, including attachments
     */
    @Nonnull
    List<DBWorkstreamMessage> getWorkstream(ItemId subjectId, WorkstreamMessagePublishedStateFilter publishedStateFilter,
            @Nullable final Boolean pinned, @Nullable final Date offset, @Nullable final Date until,
            @Nullable final Integer limit, WorkstreamFilterModel filterModel, @Nullable final PersonId personId,
            Set<String> queryParams, ImmutableSet<ItemId> subjectIdsToAvoidFilter);

    /**
     * The result is non-null, so no match yields an empty set rather than null.
     */
    @Nonnull
    ImmutableSet<WorkstreamMessageId> getMessagesByAttributes(
            final Set<WorkstreamTypeAttributeValue> workstreamTypeAttributeValues);

    @Nonnull
    @CheckReturnValue
    DeleteTransactionCallback deleteEntriesByIds(Set<WorkstreamMessageId> messageIds);

    @CheckForNull
    DBWorkstreamMessage getEntryByOriginAndType(ItemId originId, WorkstreamMessageType type);

    /**
     * Both arguments are non-null by default, including the new date.
     */
    void updateModifiedAt(WorkstreamMessageId entryId, Date newModifiedAt);

    /**
     * Pinned state is set per message, together with the person and time passed in.
     */
    void updatePinned(WorkstreamMessageId entryId, boolean pinned, PersonId personId, DateTime dateTime);

    /**
     * Unlike updatePinned, the hide date is keyed by origin and person, not by message.
     */
    void updatePinnedHideDate(ItemId originId, PersonId personId, DateTime lastHideDate);

    /**
     * May return null, so callers must check before comparing dates.
     */
    @CheckForNull
    DateTime getPinnedHideDate(ItemId originId, PersonId personId);

    /**
     * Single-pair counterpart of the two bulk methods below, which take sets of origins or of
     * persons.
     */
    void deletePinnedHideDate(ItemId originId, PersonId personId);

    /**
     * Accepts a set of any ItemId subtype, so typed origin id sets can be passed without
     * conversion.
     */
    void deletePinnedHideDatesByOrigins(Set<? extends ItemId> originIds);

    /**
     * Bulk variant keyed by person. The set is non-null by default.
     */
    void deletePinnedHideDatesByPersons(Set<PersonId> personIds);

    /**
     * Returns the workstream messages for the given ids.
     */
    @Nonnull
    ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getEntries(Set<WorkstreamMessageId> ids);

    /**
     *
     * Utility method to fetch a single workstream message instead of a set of workstream messages.
     * 
     * @param wmId
     *            Id of the workstream message to fetch.
     * @return An optional for the fetched {@link DBWorkstreamMessage}. May be empty if such a workstream message cannot be
     *         found.
     */
    @Nonnull
    default Optional<DBWorkstreamMessage> getEntry(final WorkstreamMessageId wmId) {
        // A missing id yields an empty Optional because the map lookup returns null. A null id
        // fails in ImmutableSet.of with a NullPointerException. Each call costs one getEntries
        // lookup, so fetch many ids through getEntries directly.
        return Optional.ofNullable(getEntries(ImmutableSet.of(wmId)).get(wmId));
    }

    /**
     * @param id
     *            An attachment's item id.
     * @return The workstream message with that attachment if any, or <code>null</code>.
     */
    @CheckForNull
    DBWorkstreamMessage getMessageAttachedTo(ItemId id);

    /**
     * Fetches the workstream message ids having attachment items with any of the given item ids.
     * 
     * @param attachmentIds
     *            May not be null
     * @return A map from given ids to workstream message ids. Entries are stored when matching workstream message ids
     *         are found. May be an empty map.
     */
    @Nonnull
    ImmutableMap<ItemId, WorkstreamMessageId> getWorkstreamEntryIdsByAttachments(final Set<? extends ItemId> attachmentIds);

    /**
     * Similar to {@link #getWorkstreamEntryIdsByAttachments(Set)}, but only for microblogs.
     */
    @Nonnull
    ImmutableMap<ItemId, WorkstreamMessageId> getMicroblogEntryIdsByAttachments(final Set<? extends ItemId> attachmentIds);

    /**
     * Finds and returns all workstream message ids having specified origin ids from a given set of origins.
     * 
     * @param originIds
     *            Must not be <code>null</code>.
     */
    @Nonnull
    ImmutableSet<WorkstreamMessageId> getWorkstreamMessageIdsByOrigins(Set<? extends ItemId> originIds);

    /**
     * Finds all possible attached items for the given workstream messages, no matter whether the attached items exist or they
     * are attached by a pending workstream message.
     * 
     * @param messageIds
     *            Each id has to be a valid id of the message module. Must not be <code>null</code>.
     * @return A complete map for all given ids, even zero attachments are represented by an empty list. Must not be
     *         <code>null</code>.
     */
    @Nonnull
    ImmutableListMultimap<WorkstreamMessageId, ItemId> getAttachedItemIds(Set<WorkstreamMessageId> messageIds);

    /**
     * Finds all new messages in the given workstream filter since the given date.
     */
    @Nonnull
    ImmutableMap<WorkstreamMessageId, Date> getNewMessagesSince(final ItemId subjectId, @Nullable final Date since,
            final WorkstreamFilterModel filterModel, @Nullable final PersonId personId, Set<String> queryParams);

    /**
     * Finds and returns all new messages in the given workstream filter since the given date. Returns only messages which were
     * created by other users than the current user.
     */
    @Nonnull
    ImmutableSet<WorkstreamMessageId> getAllNewMessagesByOthersSince(final ItemId subjectId, @Nullable final Date since,
            final WorkstreamFilterModel filterModel, @Nullable final PersonId personId, Set<String> queryParams);

    /**
     * Detaches the given attachment from the given workstream message.
     * 
     * @param messageId
     *            May not be <code>null</code>.
     * @param attachmentId
     *            May not be <code>null</code>.
     */
    void deleteAttachment(final WorkstreamMessageId messageId, final ItemId attachmentId);

    /**
     * Updates the attachments of a workstream message $messageId.
     * 
     * @param messageId
     *            A workstream message id. May not be <code>null</code>.
     * @param originId
     *            The origin id of workstream message $messageId. May be <code>null</code>.
     * @param originallyAttachedFileIds
     *            A set containing the attachments currently attached to workstream message $messageId. Must match with
     *            {@link #getAttachedItemIds(Set)}.
     * @param editedAttachments
     *            (Modified) list of attached items (only {@link Attachment}s). May not be <code>null</code>.
     * @param attachmentProcessor
     *            An {@link AttachmentProcessorForEdits} to be applied to newly added attachments. May be <code>null</code>.
     */
    void updateAttachments(WorkstreamMessageId messageId, @Nullable ItemId originId, ImmutableSet<ItemId> originallyAttachedFileIds,
            ImmutableList<? extends Attachment> editedAttachments, @Nullable AttachmentProcessorForEdits attachmentProcessor);

    /**
     * Retrieves the newest workstream date for each given {@link EntityId} that is directly referenced by a message.
     * 
     * @return The highest date - if present - for each input EntityId.
     */
    @Nonnull
    ImmutableMap<EntityId, DateTime> getNewestWorkstreamDateDirect(final Set<EntityId> arbitraryEntityIds);

    /**
     * Retrieves the newest workstream date for each given {@link EntityId} with respect to all references.
     * 
     * @return the highest date - if present - for each input EntityId.
     */
    @Nonnull
    ImmutableMap<EntityId, DateTime> getNewestWorkstreamDateIndirect(final Set<EntityId> arbitraryEntityIds);

    /**
     * Takes an Iterable, unlike the Set-based newest-date lookups. The argument is non-null by
     * default.
     */
    void invalidateIndirectParents(final Iterable<EntityId> arbitraryEntityIds);

    /**
     * Updates the given workstream message with the attributes.
     * 
     * @param messageId
     *            The workstream message id. May not be <code>null</code>.
     * @param attributes
     *            The attributes specifying which attributes to change and to what values they should be set.
     */
    void updateAttributes(final WorkstreamMessageId messageId, final Map<String, String> attributes);

    /**
     * Both sets are non-null. The result is keyed by message id and is empty, not null, when
     * nothing matches.
     */
    @Nonnull
    ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getMessagesForTypeAndSubject(Set<WorkstreamMessageType> types,
            Set<? extends ItemId> subjectIds);

    /**
     * A variant for a single type and a single subject that also filters on one attribute name and
     * value pair. All four arguments are non-null by default.
     */
    @Nonnull
    ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getMessagesForTypeSubjectAndAttribute(
            WorkstreamMessageType workstreamMessageType, ItemId subjectId, String attributeName, String attributeValue);
}
