package de.braretix.onx.workstream.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.business.WorkstreamTypeAttributeValue;
import de.braretix.onx.workstream.business.model.WorkstreamMessagePublishedStateFilter;
import de.braretix.onx.workstream.integration.persistence.model.DBWorkstreamMessageAttachment;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterModel;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public interface WorkstreamDAO {

    /**
     * Stores the given entry and returns the id of the saved entry.
     *
     * @param entry some workstream message
     * @return the id of the saved entry
     */
    @Nonnull
    WorkstreamMessageId saveEntry(DBWorkstreamMessage entry);

    /**
     * Stores the attachment for the given workstream and item.
     *
     * @param workstreamId the id of the workstream to store the attachment for.
     * @param itemIdToContain the id of item/image to add as attachment
     * @param order Order of the attachment
     */
    void saveAttachment(WorkstreamMessageId workstreamId, ItemId itemIdToContain, int order);

    /**
     * Stores the attachments for the given workstream entry.
     *
     * @param workstreamId the id of the workstream to store the attachment for.
     * @param itemIdsToAdd the ids of the items to add
     */
    void saveAttachments(WorkstreamMessageId workstreamId, Set<ItemId> itemIdsToAdd);

    /**
     * Gets the workstream for the given organization unit.
     *
     * @param organizationUnitId the id of the organization unit (facility/unit/...)
     * @param publishStateFilter the filter for the published state
     * @param havingOrigin to filter for subscriptionsIds
     * @param minDate the lower date bound
     * @param maxDate the upper date bound
     * @param maxResults the maximum number of results
     * @param filterModel the filter model for the search
     * @param personId the creator to filter for
     * @param types the workstream types to filter for
     * @param tagIds the tag ids to filter for
     * @return the workstream for the given organization unit
     */
    @Nonnull
    ImmutableList<DBWorkstreamMessage> getWorkstream(
            ItemId organizationUnitId,
            WorkstreamMessagePublishedStateFilter publishStateFilter,
            @Nullable Boolean havingOrigin,
            @Nullable Date minDate,
            @Nullable Date maxDate,
            @Nullable Integer maxResults,
            WorkstreamFilterModel filterModel,
            @Nullable PersonId personId,
            Set<String> types,
            ImmutableSet<ItemId> tagIds);

    /**
     * Changes the publish state to false.
     * If the message have to be published in the future, the message will be marked as for publishing.
     *
     * @param workstreamMessageId Given workstream message id
     * @param nextExecution date
     */
    void publish(Set<WorkstreamMessageId> workstreamMessageId, Date nextExecution);

    /**
     * finds all workstream messages that have the provided attribute values.
     *
     * @param attributeValues the attribute values to filter for
     * @return the workstream message ids
     */
    @Nonnull
    ImmutableSet<WorkstreamMessageId> getMessagesByAttributes(Set<WorkstreamTypeAttributeValue> attributeValues);

    /**
     * Deletes all workstream messages and attachments that have one of the provided workstream ids.
     *
     * @param entryIds the workstream ids to be deleted
     */
    void deleteEntriesByIds(Set<WorkstreamMessageId> entryIds);

    /**
     * Searches for a workstream entry for the given origin and type.
     *
     * @param origin the origin to search for
     * @param type the type to search for
     * @return the found workstream entry or null
     */
    @CheckForNull
    DBWorkstreamMessage getEntryByOriginAndType(ItemId origin, WorkstreamMessageType type);

    /**
     * Sets the modifiedAt property of the DBWorkstreamMessage with the given messageId to the given date.
     *
     * @param messageId the id ofthe message to set the date for
     * @param modifiedAt the date to set
     */
    void updateModifiedAt(WorkstreamMessageId messageId, Date modifiedAt);

    /**
     * Sets fields of the DBWorkstreamMessage with the given messageId.
     *
     * @param messageId the id of the message to set pinned and finalDate for
     * @param isPinned the flag indicating whether the message should be pinned
     * @param createdBy the person who created the message
     * @param finalDate the date until which the message should be highlighted
     */
    void updatePinned(WorkstreamMessageId messageId, boolean isPinned, PersonId createdBy, DateTime finalDate);

    /**
     * Sets pinnedHideDate for the given person and message origin.
     *
     * @param origin the origin of the message
     * @param personId the id of the person to set pinnedHideDate for
     * @param hideDate the date set as pinnedHideDate
     */
    void updatePinnedHideDate(ItemId origin, PersonId personId, DateTime hideDate);

    /**
     * Gets pinnedHideDate of message with given origin and personId.
     *
     * @param origin the origin of messages
     * @param personId the id of the person
     * @return pinnedHideDate of message with given origin and personId or null if message does not exist
     */
    @CheckForNull
    DateTime getPinnedHideDate(ItemId origin, PersonId personId);

    /**
     * Deletes pinnedHideDate for the given person and message origin.
     *
     * @param origin the origin of the message
     * @param personId the id of the person
     */
    void deletePinnedHideDate(ItemId origin, PersonId personId);

    /**
     * Deletes pinned hide date of the message whose origin matches one of the origins in the given collection.
     *
     * @param origins set of origins of messages to delete pinned hide dates of
     */
    void deletePinnedHideDatesByOrigins(Set<? extends ItemId> origins);

    /**
     * Deletes pinned hide date of the message whose "updatedBy" value matches one of the persons in the given collection.
     *
     * @param personIds set of person ids to delete pinned hide dates for
     */
    void deletePinnedHideDatesByPersons(Set<PersonId> personIds);

    /**
     * Gets all workstream entries for the given ids.
     *
     * @param messageIds the ids of the workstream entries to get
     * @return all workstream entries for the given ids
     */
    @Nonnull
    ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getEntries(Set<WorkstreamMessageId> messageIds);

    /**
     * Gets the workstream message with the given attachment.
     *
     * @param attachmentId the id of the attached entity to get the workstream message for
     * @return the workstream message with the given attachment or null
     */
    @CheckForNull
    DBWorkstreamMessage getMessageAttachedTo(ItemId attachmentId);

    /**
     * Gets the workstream message IDs with the given set of entity IDs.
     *
     * @param itemIds the ids of the entity to get workstream for
     * @return the workstream message with the given images as map of attachment id and message id
     */
    @Nonnull
    ImmutableMap<ItemId, WorkstreamMessageId> getWorkstreamEntryIdsByAttachments(Set<? extends ItemId> itemIds);

    /**
     * Gets the microblog message IDs with the given set of entity IDs.
     *
     * @param itemIds the ids of the entity to get microblog for
     * @return the microblog message with the given folder id as map of attachment id and message id
     */
    @Nonnull
    ImmutableMap<ItemId, WorkstreamMessageId> getMicroblogEntryIdsByAttachments(Set<? extends ItemId> itemIds);

    /**
     * Gets ids of all messages whose origin matches one of the origins in the given collection.
     *
     * @param origins origins to get messages for
     * @return Collection of workstream message ids with one of the given origins
     */
    @Nonnull
    ImmutableSet<WorkstreamMessageId> getWorkstreamMessageIdsByOrigins(Set<? extends ItemId> origins);

    /**
     * Gets all items attached to the given workstream messages.
     *
     * @param attachments ids of the messages for which attached items should be retrieved
     * @return multimap of message id to the ids of the attached items
     */
    @Nonnull
    ImmutableListMultimap<WorkstreamMessageId, ItemId> getAttachedItemIds(Set<WorkstreamMessageId> attachments);

    /**
     * Gets messages that exceed a given creation date.
     *
     * @param itemId origin of the message
     * @param startDate start date to filter messages by
     * @param filterModel the filter model for the search
     * @param personId the creator to filter for
     * @param types the workstream types to filter for
     * @return Map of message ids and their corresponding creation dates with the given origin and created after the given date
     */
    @Nonnull
    ImmutableMap<WorkstreamMessageId, Date> getNewMessagesSince(ItemId itemId,
                                                           @Nullable Date startDate,
                                                           WorkstreamFilterModel filterModel,
                                                           @Nullable PersonId personId,
                                                           Set<String> types);

    /**
     * Gets message ids whose creation date exceeds a given date and which were not created by the given person.
     *
     * @param itemId origin of the message
     * @param startDate start date to filter messages by
     * @param filterModel the filter model for the search
     * @param personId the person whose messages are excluded
     * @param types the workstream types to filter for
     * @return Collection of workstream message ids whose creation date exceeds the given start date
     */
    @Nonnull
    ImmutableSet<WorkstreamMessageId> getNewMessagesByOthersSince(ItemId itemId,
                                                             @Nullable Date startDate,
                                                             WorkstreamFilterModel filterModel,
                                                             @Nullable PersonId personId, Set<String> types);

    /**
     * Deletes the attachment for the given workstream entry.
     *
     * @param workstreamId the id of the workstream to delete the attachment for.
     * @param itemIdsToDelete the id of the items to delete
     */
    void deleteAttachment(WorkstreamMessageId workstreamId, ItemId itemIdsToDelete);

    /**
     * Deletes the attachments for the given workstream entry.
     *
     * @param workstreamId the id of the workstream to delete the attachment for.
     * @param itemIdsToDelete the ids of the items to delete
     */
    void deleteAttachments(WorkstreamMessageId workstreamId, Set<ItemId> itemIdsToDelete);

    /**
     * Gets the attachments of the given workstream entry.
     *
     * @param workstreamId the id of the workstream whose attachments will be returned.
     * @return the attachments of the message
     */
    ImmutableSet<DBWorkstreamMessageAttachment> getAttachments(WorkstreamMessageId workstreamId);

    /**
     * Updates the attachments for the given workstream entry.
     *
     * @param workstreamId the id of the workstream to update the attachments for.
     * @param itemIdsToUpdate the ids of the items set as attachments
     */
    void updateAttachments(WorkstreamMessageId workstreamId, Set<ItemId> itemIdsToUpdate);

    /**
     * Gets the newest workstream date for the given entity id.
     *
     * @param resourcesOrBatches the ids of the entities to get the workstream date for
     * @return the newest workstream message date of the given entity
     */
    @Nonnull
    ImmutableMap<EntityId, DateTime> getNewestWorkstreamDateDirect(Set<? extends EntityId> resourcesOrBatches);

    /**
     * Gets the newest indirect workstream date for the given entity id. Workstream date of resource is taken into
     * consideration
     *
     * @param resourcesOrBatches the ids of the entities to get the workstream date for
     * @return the newest workstream message date of the given entity
     */
    @Nonnull
    ImmutableMap<EntityId, DateTime> getNewestWorkstreamDateIndirect(Set<? extends EntityId> resourcesOrBatches);

    /**
     * Updates the attributes for the given workstream entry.
     *
     * @param workstreamId the id of the workstream to update the attachments for.
     * @param attributesToUpdate the new attributes
     */
    void updateAttributes(WorkstreamMessageId workstreamId, Map<String, String> attributesToUpdate);

    /**
     * Gets the messages for a certain type (multiple types possible) that are having the subject set as subject.
     *
     * @param messageTypes the message types to filter messages for
     * @param subjectIds the subject IDs to filter messages for
     * @return map of messages by their message ID
     */
    @Nonnull
    ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getMessagesForTypeAndSubject(Set<WorkstreamMessageType> messageTypes, Set<? extends ItemId> subjectIds);

    /**
     * Gets the messages of the given type with the given subject whose attribute with the given name has the given value.
     *
     * @param messageType the message type to filter messages for
     * @param subjectId the subject ID to filter messages for
     * @param attributeName key of the attribute
     * @param attributeValue value of the attribute
     * @return map of the matching messages by their message ID
     */
    @Nonnull
    ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getMessagesForTypeSubjectAndAttribute(WorkstreamMessageType messageType, ItemId subjectId, String attributeName, String attributeValue);

    /**
     * Handles all workstream image attachments.
     *
     * @param batchSize size of the batch execution
     * @param consumer batch handler
     * @return total number of handled images
     */
    int forAllWorkstreamImages(int batchSize, Consumer<ImmutableMap<AlbumImageId, WorkstreamMessageId>> consumer);

    /**
     * Handle all existing workstream ids for provided entities and publication date.
     *
     * @param batchSize size of the batch execution
     * @param entityIds entities to find the workstream messages for
     * @param consumer batch handler
     */
    void forAllPublishedWorkstreamMessages(int batchSize, Set<EntityId> entityIds,
                                           Consumer<ImmutableSet<WorkstreamMessageId>> consumer);

    /**
     * Returns all workstream ids that are scheduled for publishing for provided entity ids.
     *
     * @param entityIds entities for which to find the scheduled workstream messages
     * @return Returns all scheduled workstream ids for provided entity ids, mapped by entity id.
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, WorkstreamMessageId> getAllScheduledWorkstreamIds(Set<EntityId> entityIds);
}
