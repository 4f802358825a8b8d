/*
 * Declares the contract for turning domain events from comments, containers, drive shares,
 * persons, tasks and the workstream into Notification objects. Each on* method takes one event
 * type and returns nothing, so any effect of handling it happens inside the implementation. The
 * generate* and create* methods take plain ids, names and messages instead of events and return
 * the built Notification, or null as their @CheckForNull marks. Several builders pair with a
 * handler by name, while some builders and some handlers stand alone.
 */
package de.braretix.onx.notifications.business;

import com.google.common.collect.ImmutableSet;

import de.braretix.notificationclient.model.Notification;
import de.braretix.onx.comments.business.events.CommentCreatedEvent;
import de.braretix.onx.comments.business.events.CommentUpdatedEvent;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.events.DriveShareAccessGrantEvent;
import de.braretix.onx.container.business.events.DriveShareAccessRequestEvent;
import de.braretix.onx.container.business.events.EntityVersionDeclinedEvent;
import de.braretix.onx.container.business.events.EntityVersionPublishedEvent;
import de.braretix.onx.container.business.events.EntityVersionReleaseEvent;
import de.braretix.onx.container.business.events.EntityVersionReviewRequestEvent;
import de.braretix.onx.container.business.events.EntityVersionWillGetArchivedEvent;
import de.braretix.onx.container.business.events.NewEntityJoinRequestEvent;
import de.braretix.onx.container.business.events.NewEntityMembershipInternalInvitationsEvent;
import de.braretix.onx.container.business.events.NewEntityRecommendationEvent;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.shared.model.DriveShareId;
import de.braretix.onx.person.business.events.ContactRequestAcceptedEvent;
import de.braretix.onx.person.business.events.InvitedUserRegisteredEvent;
import de.braretix.onx.person.business.events.NewContactRequestEvent;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.tasks.business.events.AddedToTaskListEvent;
import de.braretix.onx.tasks.business.events.RecommendationTaskAssignedEvent;
import de.braretix.onx.tasks.business.events.TaskAssignedEvent;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskListId;
import de.braretix.onx.workstream.business.event.MicroblogPostingPublishedEvent;
import de.braretix.onx.workstream.business.event.MicroblogPostingUpdatedEvent;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface NotificationDispatcher {
  void onNewEntityInternalInvitation(NewEntityMembershipInternalInvitationsEvent event);

  /**
   * A builder may return null instead of a Notification, so every caller must check the result
   * before use; the same holds for each builder below.
   */
  @CheckForNull
  Notification generateEntityInternalInvitationNotification(PersonId inviterId, EntityId entityId, Set<PersonId> invitedPersons, String invitationMessage);

  void onContactRequest(NewContactRequestEvent event);

  /**
   * Takes a single recipient, friendId, where the invitation builder above takes a set of invited
   * persons.
   */
  @CheckForNull
  Notification generateContactRequestNotification(PersonId requesterId, PersonId friendId, String invitationMessage);

  void onInvitedUserRegistered(InvitedUserRegisteredEvent event);

  /**
   * inviterIds is a set, so one registration can address several inviters at once.
   */
  @CheckForNull
  Notification generateInvitedUserRegisteredNotification(PersonId invitedUserId, Set<PersonId> inviterIds);

  void onEntityVersionReviewRequest(EntityVersionReviewRequestEvent event);

  @CheckForNull
  Notification generateEntityVersionReviewRequestNotification(EntityVersion entityVersion, PersonId reviewerId);

  void onNewEntityJoinRequest(NewEntityJoinRequestEvent event);

  /**
   * Requires an ImmutableSet rather than any Set. Callers holding a mutable set must copy it
   * first, e.g. with ImmutableSet.copyOf.
   */
  @CheckForNull
  Notification generateEntityJoinRequestNotification(PersonId requestingUserId, EntityId entityId, ImmutableSet<PersonId> receiverIds);

  void onEntityVersionWillGetArchived(EntityVersionWillGetArchivedEvent event);

  /**
   * numberOfDaysTillArchive is a plain int with no range enforced by this signature. Zero and
   * negative values are not ruled out here.
   */
  @CheckForNull
  Notification generateEntityVersionWillGetArchivedNotification(PersonId receiverId, EntityVersion entityVersion, int numberOfDaysTillArchive);

  void onEntityVersionReleaseRequestAccepted(EntityVersionReleaseEvent event);

  /**
   * Same parameter order as the review request builder: the entity version first, then the
   * reviewer.
   */
  @CheckForNull
  Notification generateEntityVersionReleaseRequestAcceptedNotification(EntityVersion entityVersion, PersonId reviewerId);

  void onContactRequestAccepted(ContactRequestAcceptedEvent event);

  /**
   * Both arguments are PersonId, so the compiler cannot catch them swapped; the acceptor comes
   * first and the original requester second.
   */
  @CheckForNull
  Notification generateContactRequestAcceptedNotification(PersonId acceptorId, PersonId requesterId);

  void onEntityVersionDeclined(EntityVersionDeclinedEvent event);

  /**
   * The order here is person then version, the reverse of the review request and release builders,
   * which take the version first.
   */
  @CheckForNull
  Notification generateEntityVersionDeclinedNotification(PersonId declinerId, EntityVersion entityVersion);

  void onDriveShareAccessRequest(DriveShareAccessRequestEvent event);

  /**
   * The share name is passed alongside its id, so the builder receives it ready to use; admins is
   * a plain Set, unlike the ImmutableSet variants.
   */
  @CheckForNull
  Notification generateDriveShareAccessRequestNotification(PersonId requestorId, DriveShareId driveShareId, String driveShareName, Set<PersonId> admins);

  void onDriveShareAccessGrant(DriveShareAccessGrantEvent event);

  /**
   * Again two PersonId parameters in a row: the new member first, the executor second.
   */
  @CheckForNull
  Notification generateDriveShareAccessGrantNotification(PersonId newMemberId, PersonId executorId, String shareName, DriveShareId shareId);

  /**
   * This interface declares no on* handler for conversation removal. The notification is only
   * produced by calling this method directly.
   */
  @CheckForNull
  Notification generateRemovedFromConversationNotification(PersonId removerId, Set<PersonId> removedPersonIds, String conversationTitle);

  /**
   * Like the removal variant there is no matching on* handler, but the participants must be an
   * ImmutableSet here.
   */
  @CheckForNull
  Notification generateConversationDeletedNotification(PersonId deletingPersonId, ImmutableSet<PersonId> affectedPersonIds, String conversationTitle);

  void onNewEntityRecommendation(NewEntityRecommendationEvent event);

  /**
   * Recommender precedes receiver, and both precede the entity; swapping the two PersonId values
   * compiles without error.
   */
  @CheckForNull
  Notification generateEntityRecommendationNotification(PersonId recommenderId, PersonId receiverId, EntityId entityId, String recommendationMessage);

  void onTaskAssignedEvent(TaskAssignedEvent event);

  /**
   * The task name is passed as a string next to the TaskId, and the assignee comes last.
   */
  @CheckForNull
  Notification generateTaskAssignedNotification(PersonId assignerId, TaskId taskId, String taskName, PersonId assigneeId);

  void onNewRecommendationTaskAssignedEvent(RecommendationTaskAssignedEvent event);

  /**
   * Same order as the plain task builder, with the recommended entity's id appended at the end.
   */
  @CheckForNull
  Notification generateRecommendationTaskAssignedNotification(PersonId assignerId, TaskId taskId, String taskName, PersonId assigneeId, EntityId entityId);

  void onAddedToTaskListEvent(AddedToTaskListEvent event);

  /**
   * addedPersons is a plain Set, so a caller may pass a mutable one here.
   */
  @CheckForNull
  Notification generateAddedToTaskListNotification(PersonId executorId, TaskListId listId, String listName, Set<PersonId> addedPersons);

  /**
   * The event itself reaches only this handler; the two create* builders below take the pieces of
   * a comment or posting instead.
   */
  void onNewCommentEvent(CommentCreatedEvent event);

  /**
   * Unlike the generate* builders, these take a TenantId and the acting person as a full DBPerson
   * rather than a PersonId, and the mentioned persons must be an ImmutableSet.
   */
  @CheckForNull
  Notification createMentionedInWorkstreamCommentNotification(TenantId tenantId, DBPerson actor, WorkstreamItem item, CommentId commentId, ImmutableSet<PersonId> addedMentionedPersons);

  /**
   * Same inputs as the comment variant without a CommentId, since the mention sits in the posting
   * itself.
   */
  @CheckForNull
  Notification createMentionedInMicroblogPostNotification(TenantId tenantId, DBPerson actor, WorkstreamItem item, ImmutableSet<PersonId> addedMentionedPersons);

  /**
   * This handler and those below have no matching builder method in this interface.
   */
  void onCommentUpdatedEvent(CommentUpdatedEvent event);

  void onNewMicroblogPostingPublished(MicroblogPostingPublishedEvent event);

  void onMicroblogPostingUpdated(MicroblogPostingUpdatedEvent event);

  void onEntityVersionPublished(EntityVersionPublishedEvent event);
}
