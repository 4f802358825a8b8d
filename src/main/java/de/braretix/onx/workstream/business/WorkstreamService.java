package de.braretix.onx.workstream.business;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.JCMediaContentId;
import de.braretix.onx.container.business.EntityModuleHandler;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ValueTooLargeException;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.PinnedWorkstream;
import de.braretix.onx.workstream.shared.model.Workstream;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterId;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterModel;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.model.messages.ActivityWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPostingCreateModel;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPostingEditModel;
import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;
import de.braretix.onx.workstream.shared.server.model.MessagesAndCount;

import java.util.Date;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public interface WorkstreamService extends EntityModuleHandler {
  /**
   * This interface field is implicitly public static final. As a compile-time constant it is
   * inlined into callers, so changing it requires recompiling them.
   */
  int DEFAULT_WORKSTREAM_OBJECT_COUNT = 10;

  /**
   * Adds a message to the workstream(s) of the given Items.
   *
   * @param newMessage                       The new message
   * @param context                          The authorization provider you can ask permissions on.
   * @return The created workstream entry if any was created, otherwise {@code null}.
   */
  @CheckForNull
  WorkstreamMessageId addMessageToStream(
      final ActivityWorkstreamMessage newMessage,
      final AuthorizationCheckContextWithLocale context);

  /**
   * Returns up to {@code count} messages of the given item's workstream matching the given filter.
   * Get the newest (getNewest) or the next older workstream entries
   */
  @Nonnull
  MessagesAndCount getStream(final ItemId item,
                             boolean getNewest,
                             @Nullable Date maxPublicationAgeInclusive,
                             int count,
                             final WorkstreamFilterModel filter,
                             @Nullable Date minPublicationAgeInclusive,
                             SearchAuthorizationCheckContext context);

  /**
   * Posts a message to the microblog and returns its {@link WorkstreamMessageId}.
   */
  @Nonnull
  WorkstreamMessageId postToMicroblog(final MicroblogPostingCreateModel editModel,
                                             final AuthorizationCheckContextWithUserId context)
      throws ValueTooLargeException, ServiceException, ValidationException;

  /**
   * Return a single workstream message
   *
   * @param messageId message to return
   * @param context context to use
   */
  @CheckForNull
  WorkstreamMessage getMessage(
      final WorkstreamMessageId messageId,
      final AuthorizationCheckContextWithLocale context);

  /**
   * Return the given workstream messages
   *
   * @param messageIds messages to return
   * @param context context to use
   */
  @Nonnull
  ImmutableMap<WorkstreamMessageId, WorkstreamMessage> getMessages(
      final Set<WorkstreamMessageId> messageIds,
      final AuthorizationCheckContextWithLocale context);

  /**
   * Return whether the given {@code messageId}'s origin is publicly visible or not.
   *
   * @param messageId The id to return origin visibility for
   * @param context   authorization mediator
   * @return Whether the message is publicly visible or not.
   */
  @CheckForNull
  Boolean isOriginPubliclyVisible(
      final ItemId messageId, final AuthorizationCheckContextWithLocale context);

  /**
   * Convert db messages to messages.
   *
   * @param messages workstream messages from db
   * @param context person to get multi attributes for.
   * @return converted {@link ImmutableList} of {@link WorkstreamMessage}
   */
  @Nonnull
  ImmutableList<WorkstreamMessage> getMessages(
      final Iterable<DBWorkstreamMessage> messages,
      final AuthorizationCheckContextWithLocale context);

  /**
   * Takes no authorization context, unlike the getMessages overloads. The DB messages returned can
   * be converted with getMessages(Iterable, context).
   */
  @Nonnull
  ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getWorkstreamEntries(
      final Set<WorkstreamMessageId> ids);

  /**
   * Deletes one message on behalf of the context user. deleteDependentMessages is the bulk form,
   * driven by a DeletionContext instead of a user.
   */
  void deleteMessage(WorkstreamMessageId entryId, final AuthorizationCheckContextWithUserId context);

  /**
   * Deletes all workstream messages in the given set
   */
  void deleteDependentMessages(final Set<WorkstreamMessageId> messageIds, final DeletionContext context);

  /**
   * Get subscriptions stream for the mobile app.
   *
   * @param item item to get subscriptions stream for
   * @param maxAgeInc If set, only return workstream entries newer or equal than the given age.
   *                  Otherwise, return the newest ones.
   * @param amount maximum number of itemId's to return.
   * @param context user to get the feed for.
   */
  @Nonnull
  Workstream getWorkstreamForMobile(final Item<? extends ItemId> item,
                                    @Nullable final Date maxAgeInc,
                                    final int amount,
                                    boolean requireUnread,
                                    final SearchAuthorizationCheckContext context);

  /**
   * Returns the workstream of the given item, optionally restricted by a filter.
   *
   * @param ofItem item to get the workstream for
   * @param amount number of elements to return
   * @param filterId if set, the id of the filter to use
   * @param context context
   */
  @Nonnull
  Workstream getWorkstream(
      final Item<? extends ItemId> ofItem,
      final @Nullable Date maxAgeInc,
      final int amount,
      final @Nullable WorkstreamFilterId filterId,
      final @Nullable Boolean onlyPublicPosts,
      final SearchAuthorizationCheckContext context);

  /**
   * Counterpart of getWorkstream for scheduled postings. It takes no date cursor and no filter,
   * only an item and a count.
   */
  @Nonnull
  Workstream getScheduledWorkstream(
      final Item<? extends ItemId> ofItem,
      final int amount,
      final SearchAuthorizationCheckContext context);

  /**
   * Returns a list of messages for the given news-zoom items.
   */
  @Nonnull
  ImmutableList<WorkstreamMessage> getWorkstreamForNewsZoom(
      Set<ItemId> newsZoomIds,
      int amount,
      @Nullable Boolean onlyPublicPosts,
      SearchAuthorizationCheckContext context);

  /**
   * Paged like getWorkstream by maxAgeInc and amount. Pinning changes through updatePinned, and
   * per-user visibility through hidePinnedWorkstream and unhidePinnedWorkstream.
   */
  @Nonnull
  PinnedWorkstream getPinnedWorkstream(final Item<? extends ItemId> ofItem,
                                              final @Nullable Date maxAgeInc,
                                              final int amount,
                                              final SearchAuthorizationCheckContext context);
  /**
   * A newPinned of true pins the entry and false unpins it, on behalf of the context user.
   */
  void updatePinned(final WorkstreamMessageId pinnedEntry,
                    final boolean newPinned,
                    final AuthorizationCheckContextWithUserId context);

  /**
   * Hides the pinned workstream for the given personId and itemId
   *
   * @param itemId  the item the pinned workstream should be hidden for
   */
  @Nonnull
  Date hidePinnedWorkstream(final ItemId itemId,
                            final AuthorizationCheckContextWithUserId context);

  /**
   * Unhides the pinned workstream for the given personId and itemId
   *
   * @param itemId  the item the pinned workstream should be shown for
   */
  public void unhidePinnedWorkstream(final ItemId itemId,
                              final AuthorizationCheckContextWithUserId context);

  /**
   * Resolves a text for the message by key, and is annotated never to return null.
   */
  @Nonnull
  String getStringForMessage(final WorkstreamMessage message, final String key);

  /**
   * Single-attachment form of getWorkstreamEntryIdsByAttachments. It may return null.
   */
  @CheckForNull
  WorkstreamMessageId getWorkstreamEntryIdByAttachment(final ItemId mediaContentId);

  /**
   * Returns the workstream entry Item Ids matching the attachment item ids passed in.
   *
   * @param mediaContentIds Set of JCMediaItemIds of media contents
   * @return Map: JCMediaItemId to ID of WorkstreamMessage
   */
  @Nonnull
  ImmutableMap<ItemId, WorkstreamMessageId> getWorkstreamEntryIdsByAttachments(
      final Set<? extends ItemId> mediaContentIds);

  /**
   * Returns the workstream entry Item Ids matching the attachment item ids passed in, <b>only for microblog workstream entries</b>.
   *
   * @param mediaContentIds Set of JCMediaItemIds of media contents
   * @return Map: JCMediaItemId to ID of WorkstreamMessage
   */
  @Nonnull
  ImmutableMap<ItemId, WorkstreamMessageId> getMicroblogEntryIdsByAttachments(
      final Set<? extends ItemId> mediaContentIds);

  /**
   * Returns the other attachments of the workstream entry the given attachment belongs to.
   *
   * @param attachment whose other attachments are to be found
   * @return Items of attachments of the same WorkstreamMessage as the given attachment.
   */
  @Nonnull
  ImmutableList<JCMediaContentId> getOtherAttachmentsOnSameWorkstreamEntry(
      final JCMediaContentId attachment);

  /**
   * Returns all workstream message ids whose origin is in originIds
   * @param originIds origins of interest
   * @return the workstream message ids for these origins
   */
  @Nonnull
  ImmutableSet<WorkstreamMessageId> getWorkstreamMessageIdsByOrigins(Set<? extends ItemId> originIds);

  /**
   * Matches messages through the items referenced in their attributes rather than their origin.
   * Compare getWorkstreamMessageIdsByOrigins and attributesToDelete in WorkstreamMessageHandler.
   */
  @Nonnull
  ImmutableSet<WorkstreamMessageId> getWorkstreamMessageIdsByAttributes(Set<? extends ItemId> itemIds);

  /**
   * This method returns the attachments that are attached with the provided messageIds.
   *
   * @param workstreamMessageIds the id of workstream the attachmentIds should be resolved for
   * @return ItemIds of attachments belonging to this message
   */
  @Nonnull
  public ImmutableListMultimap<WorkstreamMessageId, ItemId> getAttachedItems(final Set<WorkstreamMessageId> workstreamMessageIds);

  /**
   * Returns the ids of all messages by others in the given item's workstream since the given date.
   */
  @Nonnull
  ImmutableSet<WorkstreamMessageId> getAllNewMessagesByOthersSince(
      final Item<? extends ItemId> ofItem, final Date date, final SearchAuthorizationCheckContext context);

  /** Returns the new microblog-messages after a given date, with their dates */
  @Nonnull
  ImmutableMap<WorkstreamMessageId, Date> getNewMicroblogMessagesSince(Item<? extends ItemId> ofItem, @Nullable Date since, SearchAuthorizationCheckContext context);

  /**
   * This method removes an attachment from a workstream entry.
   *
   * @param workstreamMessageId the id of the workstream messageId on which the position of the attachment is eligible for modification
   * @param attachmentObjectId  the object id of the attachment to be modified
   * @param eventCollector      {@link ServerEventCollector} that receives fired events
   */
  public void detachAttachment(WorkstreamMessageId workstreamMessageId, ItemId attachmentObjectId, ServerEventCollector eventCollector);

  /**
   * Returns date of the last workstream message in the workstream
   * @param item item to query
   * @param context context to use
   */
  @CheckForNull
  DateTime getNewestMessageDateForUser(Item<? extends ItemId> item, SearchAuthorizationCheckContext context);

  /** For ItemIds, get the latest message date in the item's workstream */
  @Nonnull
  ImmutableMap<ItemId, DateTime> getNewestWorkstreamMessageDates(Iterable<? extends Item<? extends ItemId>> subscriptions);

  /**
   * Decided per message type. Compare keepMessageWithNoAttachments on WorkstreamMessageHandler.
   */
  boolean keepMessageWithNoAttachments(WorkstreamMessageType workstreamMessageType);

  /**
   * Takes no arguments and no authorization context, so which postings are due is decided entirely
   * inside the implementation.
   */
  void publishScheduledMicroblogPostings();

  /**
   * For message with id being in messageIds, return its scheduledPublishDate
   */
  @Nonnull
  ImmutableMap<WorkstreamMessageId, Date> getScheduledPublishDatesForMessages(final Set<WorkstreamMessageId> messageIds);

  /**
   * Edits a microblog posting.
   *
   * @param editModel given microblog message data
   */
  void editMicroblogPosting(final MicroblogPostingEditModel editModel,
                            final AuthorizationCheckContextWithUserId ctx) throws ValidationException;
}
