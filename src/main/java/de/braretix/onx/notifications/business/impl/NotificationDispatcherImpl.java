/*
 * Turns domain events delivered on a Guava event bus into localized notifications and passes them
 * to a NotificationProducer. Each @Subscribe handler only submits a task to the injected thread
 * pool, so the bus thread returns at once. The task calls a generate or create method and then
 * dispatchNotification. The builder methods share one pattern: read the clock, resolve tenant, app
 * and any acting person, render text and title once per available language through
 * getTranslations, take the default-language strings via Settings, and fill a Notification builder
 * whose receivers are profile-id strings. A builder returns null when there is nothing to send,
 * and dispatchNotification ignores null; subscriber-based receivers come from LikeService,
 * narrowed by getSubscribers.
 */
package de.braretix.onx.notifications.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.notificationclient.NotificationProducer;
import de.braretix.notificationclient.model.Notification;
import de.braretix.notificationclient.model.NotificationType;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContext;
import de.braretix.onx.comments.business.events.CommentCreatedEvent;
import de.braretix.onx.comments.business.events.CommentUpdatedEvent;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.ServerLocalizedMessages;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.ItemService;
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
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.shared.model.DriveShareId;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.notifications.business.NotificationDispatcher;
import de.braretix.onx.person.business.PersonService;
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
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;
import de.braretix.toolbox.clock.Clock;

import java.time.Instant;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import jakarta.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class NotificationDispatcherImpl implements ServerEventHandler, NotificationDispatcher {

    /**
     * Largest number of characters of a posting's text that getMicroblogTitle uses when the
     * posting has no title attribute. A 250-character text yields its first 100 characters, while
     * a 60-character text is used whole. It is package-visible so tests can refer to the same
     * limit.
     */
    @VisibleForTesting
    static final int TITLE_SUBSTITUTION_LENGTH = 100;

    private static final Logger LOG = LoggerFactory.getLogger(NotificationDispatcherImpl.class);
    /**
     * Number of seconds onShutdown waits for queued and running notification tasks after
     * shutdown() before it calls shutdownNow().
     */
    private static final int THREADPOOL_SHUTDOWN_TIMEOUT_SECONDS = 10;

    /**
     * Final sink for built notifications; it is called only from dispatchNotification, which first
     * drops null results and catches AssertionError.
     */
    private final NotificationProducer _notificationProducer;
    private final I18nService _i18nService;
    private final EntityService _entityService;
    private final EntityVersionService _entityVersionService;
    private final PersonService _personService;
    private final EntityAdministrationWorkflowService _entityAdministrationService;
    private final AuthorizationContextProvider _authorizationContextProvider;
    /**
     * Read only by getDefaultTranslation, for the default language tag that selects the plain
     * title and text given to Notification.builder.
     */
    private final Settings _settings;
    /**
     * Source of each notification's timestamp. Builders read it on the pool thread when they
     * start, so the time recorded is when the notification was built, which can trail the event's
     * publication by the time the task spent in the queue.
     */
    private final Clock _clock;
    /**
     * Source of subscriber data for both getSubscribers overloads; only its
     * getAllowedInheritedMailSubscribers method is used here.
     */
    private final LikeService _likeService;
    /**
     * Loads comment parents and workstream postings by id. Callers cast the result to
     * WorkstreamItem or DriveDocumentItem, either after checking the item type or, for posting
     * events, directly from the message id.
     */
    private final ItemService _itemService;
    /**
     * Runs the notification work of the event handlers off the event bus thread. It is selected by
     * qualifier name and stopped by onShutdown, which is the only place this class ends its life.
     */
    private final ExecutorService _notificationThreadPool;

    /**
     * Only stores the injected collaborators. Nothing is called here, so the pool receives no task
     * until the bus delivers the first event.
     */
    @Autowired
    public NotificationDispatcherImpl(
        final NotificationProducer notificationProducer,
        final I18nService i18nService,
        final EntityService entityService,
        final EntityVersionService entityVersionService,
        final PersonService personService,
        final EntityAdministrationWorkflowService entityAdministrationService,
        final AuthorizationContextProvider authorizationContextProvider,
        final Settings settings,
        final Clock clock,
        final LikeService likeService,
        final ItemService itemService,
        @Qualifier("notificationDispatcherThreadPool") final ExecutorService notificationThreadPool) {
        _notificationProducer = notificationProducer;
        _i18nService = i18nService;
        _entityService = entityService;
        _entityVersionService = entityVersionService;
        _personService = personService;
        _entityAdministrationService = entityAdministrationService;
        _authorizationContextProvider = authorizationContextProvider;
        _settings = settings;
        _clock = clock;
        _likeService = likeService;
        _itemService = itemService;
        _notificationThreadPool = notificationThreadPool;
    }

    /**
     * Converts person ids to the string receiver ids that Notification expects, through each id's
     * profile id. Null entries are dropped, and because the result is a set, two ids with the same
     * profile string become one receiver. An empty input gives an empty set; most callers still
     * build and dispatch the notification in that case.
     */
    @Nonnull
    private Set<String> toReceivers(final Set<PersonId> personIds) {
        return personIds.stream()
                        .filter(Predicates.notNull())
                        .map(personId -> personId.asProfileId().asString())
                        .collect(Collectors.toSet());
    }

    /**
     * Loads the localized messages for every language the I18nService reports, keyed by the Locale
     * parsed from each language tag. Collectors.toMap throws IllegalStateException if two tags
     * parse to the same Locale and NullPointerException for a null messages object. The map is
     * rebuilt on every call, so each notification uses the current language list.
     */
    @Nonnull
    private Map<Locale, ServerLocalizedMessages> getAllServerLocalizedMessages() {
        final ImmutableSet<String> languages = _i18nService.getAvailableLanguages();
        return languages.stream()
                        .collect(
                            Collectors.toMap(
                                language -> Locale.forLanguageTag(language),
                                language -> _i18nService.getLocalizedMessages(language)));
    }

    /**
     * Applies translationProvider once per locale and keeps the same keys. With three languages
     * the provider, and anything it computes such as getMicroblogTitle, runs three times. A
     * provider that returns null makes toMap throw NullPointerException, which aborts the whole
     * notification.
     */
    @Nonnull
    private static Map<Locale, String> getTranslations(
        final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages,
        final Function<ServerLocalizedMessages, String> translationProvider) {
        return allServerLocalizedMessages.entrySet()
                                         .stream()
                                         .collect(
                                             Collectors.toMap(
                                                 entry -> entry.getKey(),
                                                 entry -> translationProvider.apply(entry.getValue())));
    }

    /**
     * Picks the string for the configured default language, or an empty string when that locale
     * has no entry. Example: default tag de with translations for de and en gives the de string; a
     * default of fr with only de and en gives an empty string. The lookup needs an exact Locale
     * match, so a default of de-DE does not find a key parsed from de.
     */
    @Nonnull
    private String getDefaultTranslation(final Map<Locale, String> translations) {
        final String defaultLanguage = _settings.defaultLanguage();
        final Locale defaultLocale = Locale.forLanguageTag(defaultLanguage);
        return MoreObjects.firstNonNull(translations.get(defaultLocale), "");
    }

    /**
     * Returns as soon as the task is queued; the event's getters are read inside the task on the
     * pool thread. An exception thrown by a lookup ends only that task and never reaches the event
     * bus or the publisher.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onNewEntityInternalInvitation(final NewEntityMembershipInternalInvitationsEvent event) {
        _notificationThreadPool.execute(() -> {
            final Notification notification = generateEntityInternalInvitationNotification(
                event.getInviterId(),
                event.getEntityId(),
                event.getInvitedPersons(),
                event.getInvitationMessage());
            dispatchNotification(notification);
        });
    }

    @Override
    @CheckForNull
    public Notification generateEntityInternalInvitationNotification(
        final PersonId inviterId,
        final EntityId entityId,
        final Set<PersonId> invitedPersons,
        final String invitationMessage) {
        // Taken first, on the pool thread, so the timestamp marks when building started rather
        // than when the event was published.
        final Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        final DBEntity entity = _entityService.getByIdNotNull(entityId);
        final TenantId tenantId = entity.getTenantId();
        final EntityType entityType = entity.getType();
        // The app id given to the builder depends on the entity's type, so invitations to entities
        // of different types are filed under different apps.
        final CoreApp app = _entityService.getAppForEntityType(entityType);

        final DBPerson inviter = _personService.getPersonByIdNotNull(inviterId);

        // Loaded once and shared by the text and title translations, so both maps have the same
        // set of locales.
        final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();

        // The lambda captures inviter and entity and runs once per locale inside getTranslations;
        // the entity-specific message set is chosen by entityType for each locale.
        final Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType)
                      .invitationText(inviter.getFullName(), entity.getName()));
        final Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType).invitationTitle(entityType));

        // The first two strings are the default-language title and text; the localized maps are
        // attached as well so each receiver can be shown their own language.
        return Notification.builder(
            tenantId.getId(),
            app.getAppId().getId(),
            getDefaultTranslation(localizedTitle),
            getDefaultTranslation(localizedText),
            NotificationType.INVITATION)
                           .withReceivers(toReceivers(invitedPersons))
                           .withTimestamp(eventReceivedAt)
                           .withLocalizedText(localizedText)
                           .withLocalizedTitle(localizedTitle)
                           .withDefaultSecondaryText(invitationMessage)
                           .withTargetId(entityId.toString())
                           .build();
    }

    /**
     * Requester, friend and message are read from the event on the pool thread and passed
     * unchanged to generateContactRequestNotification.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onContactRequest(final NewContactRequestEvent event) {
        _notificationThreadPool.execute(() -> {
            final Notification notification = generateContactRequestNotification(
                event.getPersonId(),
                event.getFriendId(),
                event.getInvitationMessage());
            dispatchNotification(notification);
        });
    }

    /**
     * Tenant comes from the requester's authorization context rather than from an entity, and the
     * app is always PEOPLE. Only the friend receives it; the target is the requester's profile id
     * and the invitation message is the secondary text.
     */
    @Override
    @CheckForNull
    public Notification generateContactRequestNotification(
        final PersonId requesterId,
        final PersonId friendId,
        final String invitationMessage) {
        final Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        final TenantId tenantId = _authorizationContextProvider.getAuthorizationContextForUser(requesterId)
                                                               .getTenantId();
        final CoreApp app = CoreApp.PEOPLE;

        final DBPerson requester = _personService.getPersonByIdNotNull(requesterId);

        final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();

        final Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().contactRequestText(requester.getFullName()));
        final Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().contactRequestTitle());

        // ImmutableSet.of rejects null elements, so a null friend id fails while the receiver set
        // is created, before toReceivers could filter it.
        return Notification.builder(
            tenantId.getId(),
            app.getAppId().getId(),
            getDefaultTranslation(localizedTitle),
            getDefaultTranslation(localizedText),
            NotificationType.CONTACT_REQUEST)
                           .withReceivers(toReceivers(ImmutableSet.of(friendId)))
                           .withTimestamp(eventReceivedAt)
                           .withLocalizedText(localizedText)
                           .withLocalizedTitle(localizedTitle)
                           .withDefaultSecondaryText(invitationMessage)
                           .withTargetId(requesterId.asProfileId().asString())
                           .build();
    }

    /**
     * Passes the new user and every inviter from the event to
     * generateInvitedUserRegisteredNotification inside a pool task.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onInvitedUserRegistered(final InvitedUserRegisteredEvent event) {
        _notificationThreadPool.execute(() -> {
            final Notification notification = generateInvitedUserRegisteredNotification(
                event.getInvitedUserId(),
                event.getInviterIds());
            dispatchNotification(notification);
        });
    }

    /**
     * Tells every inviter that the invited person has registered. The tenant is read from the
     * invited user's authorization context, the target is the invited user's profile id, and there
     * is no secondary text. An empty inviter set still produces a notification, only with no
     * receivers.
     */
    @Override
    @CheckForNull
    public Notification generateInvitedUserRegisteredNotification(
        final PersonId invitedUserId,
        final Set<PersonId> inviterIds) {
        final Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        final TenantId tenantId = _authorizationContextProvider.getAuthorizationContextForUser(invitedUserId)
                                                               .getTenantId();
        final CoreApp app = CoreApp.PEOPLE;

        final DBPerson invitedUser = _personService.getPersonByIdNotNull(invitedUserId);

        final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();

        final Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().invitedUserRegisteredText(invitedUser.getFullName()));
        final Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().invitedUserRegisteredTitle());

        return Notification.builder(
            tenantId.getId(),
            app.getAppId().getId(),
            getDefaultTranslation(localizedTitle),
            getDefaultTranslation(localizedText),
            NotificationType.INVITED_USER_REGISTERED)
                           .withReceivers(toReceivers(inviterIds))
                           .withTimestamp(eventReceivedAt)
                           .withLocalizedText(localizedText)
                           .withLocalizedTitle(localizedTitle)
                           .withTargetId(invitedUserId.asProfileId().asString())
                           .build();
    }

    /**
     * The generated notification can be null when the version is no longer in review;
     * dispatchNotification then does nothing.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onEntityVersionReviewRequest(final EntityVersionReviewRequestEvent event) {
        _notificationThreadPool.execute(() -> {
            final Notification notification = generateEntityVersionReviewRequestNotification(
                event.getVersion(),
                event.getReviewerId());
            dispatchNotification(notification);
        });
    }

    /**
     * Sends a release request to the reviewer only while the given version is still the one under
     * review for its entity. The entity is loaded before that check, so a missing entity fails
     * even when the request would have been skipped.
     */
    @Override
    @CheckForNull
    public Notification generateEntityVersionReviewRequestNotification(
        final EntityVersion entityVersion,
        final PersonId reviewerId) {
        final Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        final EntityId entityId = entityVersion.getEntityId();
        final DBEntity dbEntity = _entityService.getByIdNotNull(entityId);

        // Batch lookup called with one id. Map.get returns null when the result has no entry for
        // this entity.
        final EntityVersion currentReview = _entityVersionService.getVersionsCurrentlyInReview(ImmutableSet.of(
            entityId)).get(entityId);
        final EntityVersionId versionId = entityVersion.getId();

        // Example: a request was raised for version v2, but by the time the task runs v3 is in
        // review for the same entity; the ids differ, so null is returned and no request for v2 is
        // sent. The same happens when no version of the entity is in review at all.
        if (currentReview == null || !versionId.equals(currentReview.getId())) {
            return null;
        }

        final TenantId tenantId = dbEntity.getTenantId();
        final EntityType entityType = dbEntity.getType();
        final CoreApp app = _entityService.getAppForEntityType(entityType);

        final DBPerson author = _personService.getPersonByIdNotNull(entityVersion.getAuthorId());

        final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();

        final Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType)
                      .versionReleaseRequestText(author.getFullName(), entityType, dbEntity.getName()));
        final Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType).versionReleaseRequestTitle());

        // The reviewers' comment becomes the secondary text and the version id travels as payload,
        // so a receiver gets both the entity target and the exact version.
        return Notification.builder(
            tenantId.getId(),
            app.getAppId().getId(),
            getDefaultTranslation(localizedTitle),
            getDefaultTranslation(localizedText),
            NotificationType.VERSION_RELEASE_REQUEST)
                           .withReceivers(toReceivers(ImmutableSet.of(reviewerId)))
                           .withTimestamp(eventReceivedAt)
                           .withLocalizedText(localizedText)
                           .withDefaultSecondaryText(entityVersion.getCommentForReviewers())
                           .withLocalizedTitle(localizedTitle)
                           .withTargetId(entityId.toString())
                           .withPayload(versionId.asString())
                           .build();
    }

    /**
     * Receivers are resolved here, not in the generate method: the direct admins and co-admins of
     * the entity, from a batch call with the single entity id. They are fixed at the time the task
     * runs, so admin changes made later do not affect this notification.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onNewEntityJoinRequest(final NewEntityJoinRequestEvent event) {
        _notificationThreadPool.execute(() -> {
            final EntityId entityId = event.getEntityId();
            final ImmutableSet<PersonId> adminsAndCoAdmins =
                _entityAdministrationService.getDirectAdminsAndCoAdmins(ImmutableSet.of(entityId)).get(entityId);
            final Notification notification = generateEntityJoinRequestNotification(
                event.getRequesterId(),
                entityId,
                adminsAndCoAdmins);
            dispatchNotification(notification);
        });
    }

    /**
     * Uses the receiver set exactly as passed in; tenant and app follow the entity, and the text
     * names the requesting user, the entity type and the entity name. The target is written with
     * entityId.asString().
     */
    @CheckForNull
    @Override
    public Notification generateEntityJoinRequestNotification(
        final PersonId requestingUserId,
        final EntityId entityId,
        final ImmutableSet<PersonId> receiverIds) {
        final Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());

        final DBEntity entity = _entityService.getByIdNotNull(entityId);
        final TenantId tenantId = entity.getTenantId();
        final EntityType entityType = entity.getType();
        final CoreApp app = _entityService.getAppForEntityType(entityType);

        final DBPerson requestingUser = _personService.getPersonByIdNotNull(requestingUserId);

        final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();

        final Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType)
                      .joinRequestText(requestingUser.getFullName(), entityType, entity.getName()));
        final Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType).joinRequestTitle());

        return Notification.builder(
            tenantId.getId(),
            app.getAppId().getId(),
            getDefaultTranslation(localizedTitle),
            getDefaultTranslation(localizedText),
            NotificationType.ENTITY_JOIN_REQUEST)
                           .withReceivers(toReceivers(receiverIds))
                           .withTimestamp(eventReceivedAt)
                           .withLocalizedText(localizedText)
                           .withLocalizedTitle(localizedTitle)
                           .withTargetId(entityId.asString())
                           .build();
    }

    /**
     * Receiver, version and remaining day count are read from the event inside the pool task.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onEntityVersionWillGetArchived(final EntityVersionWillGetArchivedEvent event) {
        _notificationThreadPool.execute(() -> {
            final Notification notification = generateEntityVersionWillGetArchivedNotification(
                event.getReceiverId(),
                event.getVersion(),
                event.getNumberOfDaysTillArchive());
            dispatchNotification(notification);
        });
    }

    /**
     * The one entity builder here that names no acting person: the text carries the entity type,
     * its name and numberOfDaysTillArchive. The day count is passed through as given, so zero or a
     * negative number reaches the message unchanged. Only receiverId receives it and the target is
     * the entity id.
     */
    @Override
    @CheckForNull
    public Notification generateEntityVersionWillGetArchivedNotification(
        final PersonId receiverId,
        final EntityVersion entityVersion,
        final int numberOfDaysTillArchive) {
        final Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        final EntityId entityId = entityVersion.getEntityId();

        final DBEntity entity = _entityService.getByIdNotNull(entityId);
        final TenantId tenantId = entity.getTenantId();
        final EntityType entityType = entity.getType();
        final CoreApp app = _entityService.getAppForEntityType(entityType);

        final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();

        final Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType)
                      .willGetArchivedText(entityType, entity.getName(), numberOfDaysTillArchive));
        final Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType).willGetArchivedTitle());

        return Notification.builder(
            tenantId.getId(),
            app.getAppId().getId(),
            getDefaultTranslation(localizedTitle),
            getDefaultTranslation(localizedText),
            NotificationType.ENTITY_WILL_GET_ARCHIVED)
                           .withReceivers(toReceivers(ImmutableSet.of(receiverId)))
                           .withTimestamp(eventReceivedAt)
                           .withLocalizedText(localizedText)
                           .withLocalizedTitle(localizedTitle)
                           .withTargetId(entityId.asString())
                           .build();
    }

    /**
     * Version and reviewer are taken from the release event and handed to the accepted-request
     * builder on the pool thread.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onEntityVersionReleaseRequestAccepted(final EntityVersionReleaseEvent event) {
        _notificationThreadPool.execute(() -> {
            final Notification notification = generateEntityVersionReleaseRequestAcceptedNotification(
                event.getVersion(),
                event.getReviewerId());
            dispatchNotification(notification);
        });
    }

    /**
     * Tells the version's author that the reviewer released it, with the entity as target and the
     * version id as payload. The text names the reviewer, the entity type and the entity name.
     */
    @Override
    @CheckForNull
    public Notification generateEntityVersionReleaseRequestAcceptedNotification(
        final EntityVersion entityVersion,
        final PersonId reviewerId) {
        final Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        final EntityId entityId = entityVersion.getEntityId();
        // The entity is loaded before the self-release check, so a failing lookup throws even when
        // the reviewer is the author and no notification would be built.
        final DBEntity dbEntity = _entityService.getByIdNotNull(entityId);

        final PersonId authorId = entityVersion.getAuthorId();

        if (reviewerId.equals(authorId)) {
            // no notification when authors release their own version
            return null;
        }

        final TenantId tenantId = dbEntity.getTenantId();
        final EntityType entityType = dbEntity.getType();
        final CoreApp app = _entityService.getAppForEntityType(entityType);

        final DBPerson reviewer = _personService.getPersonByIdNotNull(reviewerId);

        final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();

        final Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType)
                      .versionReleaseRequestAcceptedText(reviewer.getFullName(), entityType, dbEntity.getName()));
        final Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType).versionReleaseRequestAcceptedTitle());

        return Notification.builder(
            tenantId.getId(),
            app.getAppId().getId(),
            getDefaultTranslation(localizedTitle),
            getDefaultTranslation(localizedText),
            NotificationType.VERSION_RELEASE_REQUEST_ACCEPTED)
                           .withReceivers(toReceivers(ImmutableSet.of(authorId)))
                           .withTimestamp(eventReceivedAt)
                           .withLocalizedText(localizedText)
                           .withLocalizedTitle(localizedTitle)
                           .withTargetId(entityId.toString())
                           .withPayload(entityVersion.getId().asString())
                           .build();
    }

    /**
     * Acceptor and requester are read from the event inside the pool task and passed in that
     * order.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onContactRequestAccepted(final ContactRequestAcceptedEvent event) {
        _notificationThreadPool.execute(() -> {
            final Notification notification = generateContactRequestAcceptedNotification(
                event.getAcceptorId(),
                event.getRequesterId());
            dispatchNotification(notification);
        });
    }

    /**
     * Tenant comes from the acceptor's authorization context and app is always PEOPLE. Only the
     * original requester receives it, and the target is the acceptor's profile id rendered with
     * toString.
     */
    @Override
    @CheckForNull
    public Notification generateContactRequestAcceptedNotification(
        final PersonId acceptorId,
        final PersonId requesterId) {
        final Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        final TenantId tenantId = _authorizationContextProvider.getAuthorizationContextForUser(acceptorId)
                                                               .getTenantId();
        final CoreApp app = CoreApp.PEOPLE;

        final DBPerson acceptor = _personService.getPersonByIdNotNull(acceptorId);

        final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();

        final Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().contactRequestAcceptedText(acceptor.getFullName()));
        final Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().contactRequestAcceptedTitle());

        return Notification.builder(
            tenantId.getId(),
            app.getAppId().getId(),
            getDefaultTranslation(localizedTitle),
            getDefaultTranslation(localizedText),
            NotificationType.CONTACT_REQUEST_ACCEPTED)
                           .withReceivers(toReceivers(ImmutableSet.of(requesterId)))
                           .withTimestamp(eventReceivedAt)
                           .withLocalizedText(localizedText)
                           .withLocalizedTitle(localizedTitle)
                           .withTargetId(acceptorId.asProfileId().toString())
                           .build();
    }

    /**
     * The event's rejector becomes the decliner; the version is passed along so the builder can
     * find its author.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onEntityVersionDeclined(final EntityVersionDeclinedEvent event) {
        _notificationThreadPool.execute(() -> {
            final Notification notification = generateEntityVersionDeclinedNotification(
                event.getRejectorId(),
                event.getVersion());
            dispatchNotification(notification);
        });
    }

    /**
     * Tells the version's author that the release request was declined, with the decline message
     * as secondary text, the entity as target and the version id as payload. There is no check
     * whether decliner and author are the same person, so a self-decline still reaches the author.
     */
    @Override
    @CheckForNull
    public Notification generateEntityVersionDeclinedNotification(
        final PersonId declinerId,
        final EntityVersion entityVersion) {
        final Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        final PersonId authorId = entityVersion.getAuthorId();
        final EntityVersionId versionId = entityVersion.getId();

        final EntityId entityId = entityVersion.getEntityId();
        final DBEntity dbEntity = _entityService.getByIdNotNull(entityId);

        final TenantId tenantId = dbEntity.getTenantId();
        final EntityType entityType = dbEntity.getType();
        final CoreApp app = _entityService.getAppForEntityType(entityType);

        final DBPerson decliner = _personService.getPersonByIdNotNull(declinerId);

        final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();

        final Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType)
                      .releaseRequestDeclinedText(decliner.getFullName(), entityType, dbEntity.getName()));
        final Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType).releaseRequestDeclinedTitle());

        return Notification.builder(
            tenantId.getId(),
            app.getAppId().getId(),
            getDefaultTranslation(localizedTitle),
            getDefaultTranslation(localizedText),
            NotificationType.VERSION_RELEASE_REQUEST_DECLINED)
                           .withReceivers(toReceivers(ImmutableSet.of(authorId)))
                           .withTimestamp(eventReceivedAt)
                           .withLocalizedText(localizedText)
                           .withLocalizedTitle(localizedTitle)
                           .withDefaultSecondaryText(entityVersion.getDeclineMessage())
                           .withTargetId(entityId.toString())
                           .withPayload(versionId.asString())
                           .build();
    }

    /**
     * Requestor, share id, share name and the admin set are all taken from the event; the builder
     * does no share lookup of its own.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onDriveShareAccessRequest(final DriveShareAccessRequestEvent event) {
        _notificationThreadPool.execute(() -> {
            final Notification notification = generateDriveShareAccessRequestNotification(
                event.getRequestorId(),
                event.getDriveShareId(),
                event.getShareName(),
                event.getAdmins());
            dispatchNotification(notification);
        });
    }

    /**
     * Tenant comes from the requestor's authorization context and app is always DRIVE. Every admin
     * in the set receives it; the share name is used as given in the text, and the target is the
     * share id.
     */
    @Override
    @CheckForNull
    public Notification generateDriveShareAccessRequestNotification(
        final PersonId requestorId,
        final DriveShareId driveShareId,
        final String driveShareName,
        final Set<PersonId> admins) {
        final Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        final TenantId tenantId = _authorizationContextProvider.getAuthorizationContextForUser(requestorId)
                                                               .getTenantId();
        final CoreApp app = CoreApp.DRIVE;

        final DBPerson requestor = _personService.getPersonByIdNotNull(requestorId);

        final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();

        final Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages()
                      .driveShareAccessRequestText(requestor.getFullName(), driveShareName));
        final Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().driveShareAccessRequestTitle());

        return Notification.builder(
            tenantId.getId(),
            app.getAppId().getId(),
            getDefaultTranslation(localizedTitle),
            getDefaultTranslation(localizedText),
            NotificationType.DRIVE_SHARE_ACCESS_REQUEST)
                           .withReceivers(toReceivers(admins))
                           .withTimestamp(eventReceivedAt)
                           .withLocalizedText(localizedText)
                           .withLocalizedTitle(localizedTitle)
                           .withTargetId(driveShareId.toString())
                           .build();
    }

    /**
     * The event's new member and executor are passed in that order, followed by the share name and
     * id.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onDriveShareAccessGrant(final DriveShareAccessGrantEvent event) {
        _notificationThreadPool.execute(() -> {
            final Notification notification = generateDriveShareAccessGrantNotification(
                event.getNewMember(),
                event.getExecutor(),
                event.getShareName(),
                event.getDriveShareId());
            dispatchNotification(notification);
        });
    }

    /**
     * Only the new member receives it, and the tenant is read from the new member's authorization
     * context rather than the executor's. The text names the executor and the share; the target is
     * the share id.
     */
    @Override
    @CheckForNull
    public Notification generateDriveShareAccessGrantNotification(
        final PersonId newMemberId,
        final PersonId executorId,
        final String shareName,
        final DriveShareId shareId) {
        final Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        final TenantId tenantId = _authorizationContextProvider.getAuthorizationContextForUser(newMemberId)
                                                               .getTenantId();
        final CoreApp app = CoreApp.DRIVE;

        final DBPerson executor = _personService.getPersonByIdNotNull(executorId);

        final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();

        final Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().driveShareAccessGrantText(executor.getFullName(), shareName));
        final Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().driveShareAccessGrantTitle());

        return Notification.builder(
            tenantId.getId(),
            app.getAppId().getId(),
            getDefaultTranslation(localizedTitle),
            getDefaultTranslation(localizedText),
            NotificationType.DRIVE_SHARE_ACCESS_GRANT)
                           .withReceivers(toReceivers(ImmutableSet.of(newMemberId)))
                           .withTimestamp(eventReceivedAt)
                           .withLocalizedText(localizedText)
                           .withLocalizedTitle(localizedTitle)
                           .withTargetId(shareId.toString())
                           .build();
    }

    /**
     * No handler in this class calls it; it builds and returns a notification, and dispatching is
     * left to the caller. Tenant comes from the remover, app is CONVERSATIONS, and every removed
     * person receives it. It sets no target id.
     */
    @Override
    @CheckForNull
    public Notification generateRemovedFromConversationNotification(
        final PersonId removerId,
        final Set<PersonId> removedPersonIds,
        final String conversationTitle) {
        final Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        final TenantId tenantId = _authorizationContextProvider.getAuthorizationContextForUser(removerId)
                                                               .getTenantId();
        final CoreApp app = CoreApp.CONVERSATIONS;

        final DBPerson remover = _personService.getPersonByIdNotNull(removerId);

        final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();

        final Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages()
                      .removedFromConversationText(remover.getFullName(), conversationTitle));
        final Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().removedFromConversationTitle());

        return Notification.builder(
            tenantId.getId(),
            app.getAppId().getId(),
            getDefaultTranslation(localizedTitle),
            getDefaultTranslation(localizedText),
            NotificationType.REMOVED_FROM_CONVERSATION)
                           .withReceivers(toReceivers(removedPersonIds))
                           .withTimestamp(eventReceivedAt)
                           .withLocalizedText(localizedText)
                           .withLocalizedTitle(localizedTitle)
                           .build();
    }

    /**
     * Also built only on request, with no handler here. Tenant comes from the deleting person, all
     * affected persons receive it, and like the removal notification it carries no target id.
     */
    @Override
    @CheckForNull
    public Notification generateConversationDeletedNotification(
        final PersonId deletingPersonId,
        final ImmutableSet<PersonId> affectedPersonIds,
        final String conversationTitle) {
        final Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        final TenantId tenantId = _authorizationContextProvider.getAuthorizationContextForUser(deletingPersonId)
                                                               .getTenantId();
        final CoreApp app = CoreApp.CONVERSATIONS;

        final DBPerson deletingPerson = _personService.getPersonByIdNotNull(deletingPersonId);

        final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();

        final Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages()
                      .conversationDeletedText(deletingPerson.getFullName(), conversationTitle));
        final Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().conversationDeletedTitle());

        return Notification.builder(
            tenantId.getId(),
            app.getAppId().getId(),
            getDefaultTranslation(localizedTitle),
            getDefaultTranslation(localizedText),
            NotificationType.CONVERSATION_DELETED)
                           .withReceivers(toReceivers(affectedPersonIds))
                           .withTimestamp(eventReceivedAt)
                           .withLocalizedText(localizedText)
                           .withLocalizedTitle(localizedTitle)
                           .build();
    }

    /**
     * Recommender, receiver, entity and message are read from the event inside the pool task.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onNewEntityRecommendation(final NewEntityRecommendationEvent event) {
        _notificationThreadPool.execute(() -> {
            final Notification notification = generateEntityRecommendationNotification(
                event.getRecommenderId(),
                event.getReceiverId(),
                event.getEntityId(),
                event.getRecommendationMessage());
            dispatchNotification(notification);
        });
    }

    /**
     * Tenant and app follow the recommended entity, only receiverId receives it, the
     * recommendation message is the secondary text and the entity id the target. The recommender
     * is loaded with getPersonById, and its name is read once per locale inside the text lambda.
     */
    @Override
    @CheckForNull
    public Notification generateEntityRecommendationNotification(
        final PersonId recommenderId,
        final PersonId receiverId,
        final EntityId entityId,
        final String recommendationMessage) {
        final Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        final DBPerson recommender = _personService.getPersonById(recommenderId);

        final DBEntity entity = _entityService.getByIdNotNull(entityId);

        final TenantId tenantId = entity.getTenantId();
        final EntityType entityType = entity.getType();
        final CoreApp app = _entityService.getAppForEntityType(entityType);

        final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();

        final Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType)
                      .recommendationText(recommender.getFullName(), entityType, entity.getName()));
        final Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType).recommendationTitle());

        return Notification.builder(
            tenantId.getId(),
            app.getAppId().getId(),
            getDefaultTranslation(localizedTitle),
            getDefaultTranslation(localizedText),
            NotificationType.RECOMMENDATION_NOTIFICATION)
                           .withReceivers(toReceivers(ImmutableSet.of(receiverId)))
                           .withTimestamp(eventReceivedAt)
                           .withLocalizedText(localizedText)
                           .withLocalizedTitle(localizedTitle)
                           .withDefaultSecondaryText(recommendationMessage)
                           .withTargetId(entityId.toString())
                           .build();
    }

    /**
     * Assigner, task id, task name and assignee are passed through from the event.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onTaskAssignedEvent(final TaskAssignedEvent event) {
        _notificationThreadPool.execute(() -> {
            final Notification notification = generateTaskAssignedNotification(
                event.getAssignerId(),
                event.getTaskId(),
                event.getTaskName(),
                event.getAssigneeId());
            dispatchNotification(notification);
        });
    }

    /**
     * Tenant comes from the assigner's authorization context and app is always TASKS. Only the
     * assignee receives it; the text uses the task name from the event, and the target is the task
     * id.
     */
    @Override
    @CheckForNull
    public Notification generateTaskAssignedNotification(
        final PersonId assignerId,
        final TaskId taskId,
        final String taskName,
        final PersonId assigneeId) {
        final Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        final TenantId tenantId = _authorizationContextProvider.getAuthorizationContextForUser(assignerId)
                                                               .getTenantId();
        final DBPerson assigner = _personService.getPersonByIdNotNull(assignerId);
        final CoreApp app = CoreApp.TASKS;

        final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();

        final Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().taskAssignedText(assigner.getFullName(), taskName));
        final Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().taskAssignedTitle());

        return Notification.builder(
            tenantId.getId(),
            app.getAppId().getId(),
            getDefaultTranslation(localizedTitle),
            getDefaultTranslation(localizedText),
            NotificationType.TASK_ASSIGNED)
                           .withReceivers(toReceivers(ImmutableSet.of(assigneeId)))
                           .withTimestamp(eventReceivedAt)
                           .withLocalizedText(localizedText)
                           .withLocalizedTitle(localizedTitle)
                           .withTargetId(taskId.toString())
                           .build();
    }

    /**
     * The event's description is passed as the taskName argument, so it ends up as the
     * notification's secondary text.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onNewRecommendationTaskAssignedEvent(final RecommendationTaskAssignedEvent event) {
        _notificationThreadPool.execute(() -> {
            final Notification notification = generateRecommendationTaskAssignedNotification(
                event.getAssignorId(),
                event.getTaskId(),
                event.getDescription(),
                event.getAssigneeId(),
                event.getEntityId());
            dispatchNotification(notification);
        });
    }

    /**
     * Reuses the entity recommendation text and title, so it reads like an entity recommendation
     * by the assigner. It differs by the type RECOMMENDATION_TASK_ASSIGNED, the task name as
     * secondary text and the task id as payload; the target stays the entity id. Tenant and app
     * follow the entity.
     */
    @Override
    @CheckForNull
    public Notification generateRecommendationTaskAssignedNotification(
        final PersonId assignerId,
        final TaskId taskId,
        final String taskName,
        final PersonId assigneeId,
        final EntityId entityId) {
        final Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        final DBPerson assigner = _personService.getPersonByIdNotNull(assignerId);
        final DBEntity entity = _entityService.getByIdNotNull(entityId);

        final TenantId tenantId = entity.getTenantId();
        final EntityType entityType = entity.getType();
        final CoreApp app = _entityService.getAppForEntityType(entityType);

        final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();

        final Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType)
                      .recommendationText(assigner.getFullName(), entityType, entity.getName()));
        final Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType).recommendationTitle());

        return Notification.builder(
            tenantId.getId(),
            app.getAppId().getId(),
            getDefaultTranslation(localizedTitle),
            getDefaultTranslation(localizedText),
            NotificationType.RECOMMENDATION_TASK_ASSIGNED)
                           .withReceivers(toReceivers(ImmutableSet.of(assigneeId)))
                           .withTimestamp(eventReceivedAt)
                           .withLocalizedText(localizedText)
                           .withLocalizedTitle(localizedTitle)
                           .withDefaultSecondaryText(taskName)
                           .withTargetId(entityId.toString())
                           .withPayload(taskId.asString())
                           .build();
    }

    /**
     * Executor, list id, list name and added persons are read from the event inside the task.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onAddedToTaskListEvent(final AddedToTaskListEvent event) {
        _notificationThreadPool.execute(() -> {
            final Notification notification = generateAddedToTaskListNotification(
                event.getExecutor(),
                event.getListId(),
                event.getListName(),
                event.getAddedPersons());
            dispatchNotification(notification);
        });
    }

    /**
     * Tenant comes from the executor's authorization context and the app id is taken directly from
     * CoreApp.TASKS. Every added person receives it, with the list id as target and no secondary
     * text.
     */
    @Override
    @CheckForNull
    public Notification generateAddedToTaskListNotification(
        final PersonId executorId,
        final TaskListId listId,
        final String listName,
        final Set<PersonId> addedPersons) {
        final Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        final DBPerson executor = _personService.getPersonByIdNotNull(executorId);
        final TenantId tenantId = _authorizationContextProvider.getAuthorizationContextForUser(executorId)
                                                               .getTenantId();
        final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();

        final Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().addedToTaskListText(executor.getFullName(), listName));
        final Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().addedToTaskListTitle());

        return Notification.builder(
            tenantId.getId(),
            CoreApp.TASKS.getAppId().getId(),
            getDefaultTranslation(localizedTitle),
            getDefaultTranslation(localizedText),
            NotificationType.ADDED_TO_TASK_LIST)
                           .withReceivers(toReceivers(addedPersons))
                           .withTimestamp(eventReceivedAt)
                           .withLocalizedText(localizedText)
                           .withLocalizedTitle(localizedTitle)
                           .withTargetId(listId.toString())
                           .build();
    }

    /**
     * Routes a new comment by the type of its parent item: a drive document gets one subscriber
     * notification, a workstream message gets a subscriber notification and a mention
     * notification. Any other parent type is logged and nothing is sent.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onNewCommentEvent(final CommentCreatedEvent event) {
        _notificationThreadPool.execute(() -> {
            final DBComment comment = event.getComment();
            final ItemId parentId = comment.getParentId();
            final CommentId commentId = comment.getId();

            final PersonId authorId = comment.getAuthorId();
            final DBPerson author = _personService.getPersonByIdNotNull(authorId);
            // Tenant is resolved from the comment author's authorization context and is used for
            // every notification this comment triggers.
            final TenantId tenantId = _authorizationContextProvider.getAuthorizationContextForUser(authorId)
                                                                   .getTenantId();

            // The drive builder loads the document itself and returns null if it is missing, so
            // this branch needs no null check here.
            if (parentId.getType() == ItemType.DRIVE_DOCUMENT) {
                dispatchNotification(createNewCommentOnDriveDocumentNotification(
                    tenantId,
                    author,
                    parentId,
                    commentId));
            } else if (parentId.getType() == ItemType.WORKSTREAM_MESSAGE) {
                // Cast follows the WORKSTREAM_MESSAGE type check above; getById can still return
                // null when the item cannot be found.
                final WorkstreamItem item = (WorkstreamItem) _itemService.getById(parentId);
                if (item == null) {
                    LOG.warn(
                        "Invalid parent id {} for comment {}. Can't send notifications for new comment with incorrect parent id.",
                        parentId,
                        commentId);
                    return;
                }
                // Two independent notifications. A mentioned person who also subscribes to the
                // posting receives both, and either one can be null, which dispatchNotification
                // ignores.
                dispatchNotification(createNewCommentOnEntityNotification(tenantId, author, item, commentId));
                dispatchNotification(createMentionedInWorkstreamCommentNotification(
                    tenantId,
                    author,
                    item,
                    commentId,
                    event.getMentionedPersons()));
            } else {
                // Only logs; no notification is built for such parents.
                LOG.warn(
                    "Unknown item type {}. Can't send new comment notification for unknown item type",
                    parentId.getType());
            }
        });
    }

    /**
     * Notifies the direct subscribers of a drive document, minus the comment author, about a new
     * comment. It returns null when the document cannot be loaded or nobody remains. The document
     * name appears in both the title and the text, and the target is the document's item id.
     */
    @CheckForNull
    private Notification createNewCommentOnDriveDocumentNotification(
        final TenantId tenantId,
        final DBPerson author,
        final ItemId parentId,
        final CommentId commentId) {
        final Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        final CoreApp app = CoreApp.DRIVE;

        final DriveDocumentItem item = (DriveDocumentItem) _itemService.getById(parentId);
        if (item == null) {
            LOG.warn(
                "Invalid parent id {} for comment {}. Can't send new comment on drive document notification with incorrect parent id.",
                parentId,
                commentId);
            return null;
        }
        // Example: LikeService returns entries for the author, for A whose entry value is the
        // document itself, and for B whose entry value is a different item. The author is excluded
        // up front, the false flag drops B, and only A receives.
        final ImmutableSet<PersonId> allRecipients = getSubscribers(parentId, false, author.getId());
        if (allRecipients.isEmpty()) {
            return null;
        }

        final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();

        final Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages()
                      .newCommentOnSubscribedDocumentText(author.getFullName(), item.getName()));
        final Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().newCommentOnSubscribedDocumentTitle(item.getName()));

        return Notification.builder(
            tenantId.getId(),
            app.getAppId().getId(),
            getDefaultTranslation(localizedTitle),
            getDefaultTranslation(localizedText),
            NotificationType.COMMENT_ON_DRIVE_SUBSCRIPTION)
                           .withReceivers(toReceivers(allRecipients))
                           .withTimestamp(eventReceivedAt)
                           .withLocalizedText(localizedText)
                           .withLocalizedTitle(localizedTitle)
                           .withTargetId(parentId.asString())
                           .build();
    }

    /**
     * Returns the title attribute when it is non-empty, otherwise the text attribute cut to
     * TITLE_SUBSTITUTION_LENGTH characters. It runs once per locale inside the translation
     * lambdas.
     */
    @Nonnull
    private String getMicroblogTitle(final DBWorkstreamMessage message) {
        final String title = message.getAttribute("title");
        if (!Strings.isNullOrEmpty(title)) {
            return title;
        } else {
            final String text = message.getAttribute("text");
            // This check runs only when assertions are enabled; with them disabled, a missing text
            // attribute ends in NullPointerException at length().
            assert text != null;
            // substring counts UTF-16 chars: a 150-character text gives characters 0 to 99, and a
            // 100-character text is returned whole.
            if (text.length() > TITLE_SUBSTITUTION_LENGTH) {
                return text.substring(0, TITLE_SUBSTITUTION_LENGTH);
            } else {
                return text;
            }
        }
    }

    /**
     * Notifies the direct subscribers of a workstream posting, the comment author excluded, about
     * a new comment, and returns null when nobody remains. Postings whose origin is not an entity
     * are logged and skipped. Subscribers are checked first, so an unsubscribed posting returns
     * null without logging anything about its origin.
     */
    @CheckForNull
    private Notification createNewCommentOnEntityNotification(
        final TenantId tenantId,
        final DBPerson author,
        final WorkstreamItem item,
        final CommentId commentId) {
        final Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        final ImmutableSet<PersonId> allRecipients = getSubscribers(item.getId(), false, author.getId());
        if (allRecipients.isEmpty()) {
            return null;
        }
        final DBWorkstreamMessage message = item.getMessage();
        final ItemId originId = message.getOriginItemId();
        // The entity cast below depends on this check; an origin of any other item type would not
        // be an EntityId.
        if (originId.getType() != ItemType.ENTITY) {
            LOG.warn(
                "Invalid parent type {} for workstream item {}. Can't send new comment on entity notification with incorrect parent type.",
                originId.getType(),
                commentId);
            return null;
        }
        final DBEntity entity = _entityService.getByIdNotNull((EntityId) originId);
        final EntityType entityType = entity.getType();
        final CoreApp app = _entityService.getAppForEntityType(entityType);

        final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();

        final Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            i18nMsg -> i18nMsg.notificationCenterEntityMessages(entityType)
                              .newCommentOnSubscribedWorkstreamText(
                                  author.getFullName(),
                                  entityType,
                                  entity.getName(),
                                  getMicroblogTitle(message)));
        final Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            i18nMsg -> i18nMsg.notificationCenterEntityMessages(entityType)
                              .newCommentOnSubscribedWorkstreamTitle(
                                  entity.getName(),
                                  getMicroblogTitle(message)));
        // The app's simple name is sent as payload, alongside the posting's item id as target.
        return Notification.builder(
            tenantId.getId(),
            app.getAppId().getId(),
            getDefaultTranslation(localizedTitle),
            getDefaultTranslation(localizedText),
            NotificationType.COMMENT_ON_ENTITY_SUBSCRIPTION)
            .withReceivers(toReceivers(allRecipients))
            .withTimestamp(eventReceivedAt)
            .withLocalizedText(localizedText)
            .withLocalizedTitle(localizedTitle)
            .withTargetId(item.getId().asString())
            .withPayload(app.getSimpleName())
            .build();
    }

    /**
     * Public builder used by both comment handlers: created comments pass every mentioned person,
     * edited comments only the newly added ones. It returns null when there are no mentions or the
     * posting's origin is not an entity. The mentioned persons are neither filtered against
     * subscribers nor checked against the actor.
     */
    @Override
    public Notification createMentionedInWorkstreamCommentNotification(
        final TenantId tenantId,
        final DBPerson actor,
        final WorkstreamItem item,
        final CommentId commentId,
        final ImmutableSet<PersonId> addedMentionedPersons) {
        final Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        // Checked before any lookup, so a comment without mentions costs no entity or message
        // loading.
        if (addedMentionedPersons.isEmpty()) {
            return null;
        }
        final DBWorkstreamMessage message = item.getMessage();
        final ItemId originId = message.getOriginItemId();
        if (originId.getType() != ItemType.ENTITY) {
            LOG.warn(
                "Invalid parent type {} for workstream item {}. Can't send new comment on entity notification with incorrect parent type.",
                originId.getType(),
                commentId);
            return null;
        }
        // Tenant is taken from the caller, while app and entity names come from the posting's
        // origin entity.
        final DBEntity entity = _entityService.getByIdNotNull((EntityId) originId);
        final EntityType entityType = entity.getType();
        final CoreApp app = _entityService.getAppForEntityType(entityType);
        final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();

        final Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            i18nMsg -> i18nMsg.notificationCenterEntityMessages(entityType)
                              .mentionedInCommentOfWorkstreamText(
                                  actor.getFullName(),
                                  entityType,
                                  entity.getName(),
                                  getMicroblogTitle(message)));
        final Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            i18nMsg -> i18nMsg.notificationCenterEntityMessages(entityType)
                              .mentionedInCommentOfWorkstreamTitle(
                                  entity.getName(),
                                  getMicroblogTitle(message)));
        return Notification.builder(
            tenantId.getId(),
            app.getAppId().getId(),
            getDefaultTranslation(localizedTitle),
            getDefaultTranslation(localizedText),
            NotificationType.COMMENT_ON_WORKSTREAM_WITH_MENTION)
                           .withReceivers(toReceivers(addedMentionedPersons))
                           .withTimestamp(eventReceivedAt)
                           .withLocalizedText(localizedText)
                           .withLocalizedTitle(localizedTitle)
                           .withTargetId(item.getId().asString())
                           .withPayload(app.getSimpleName())
                           .build();
    }

    /**
     * Produces the same notification type, texts and payload as the private
     * createMentionedInPostingNotification, but loads the entity, app and localized messages
     * itself from the item. No handler in this class calls it.
     */
    @Override
    public Notification createMentionedInMicroblogPostNotification(
        final TenantId tenantId,
        final DBPerson actor,
        final WorkstreamItem item,
        final ImmutableSet<PersonId> addedMentionedPersons) {
        final Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        if (addedMentionedPersons.isEmpty()) {
            return null;
        }
        final DBWorkstreamMessage message = item.getMessage();
        final ItemId originId = message.getOriginItemId();
        if (originId.getType() != ItemType.ENTITY) {
            LOG.warn(
                "Invalid parent type {} for workstream item {}. Can't send mentioned in posting notification with incorrect parent type.",
                originId.getType(),
                item.getId());
            return null;
        }
        final DBEntity entity = _entityService.getByIdNotNull((EntityId) originId);
        final EntityType entityType = entity.getType();
        final CoreApp app = _entityService.getAppForEntityType(entityType);
        final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();

        final Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            i18nMsg -> i18nMsg.notificationCenterEntityMessages(entityType)
                              .mentionedInPostingText(
                                  actor.getFullName(),
                                  entityType,
                                  entity.getName(),
                                  getMicroblogTitle(message)));
        final Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            i18nMsg -> i18nMsg.notificationCenterEntityMessages(entityType)
                              .mentionedInPostingTitle(
                                  entity.getName(),
                                  getMicroblogTitle(message)));
        return Notification.builder(
            tenantId.getId(),
            app.getAppId().getId(),
            getDefaultTranslation(localizedTitle),
            getDefaultTranslation(localizedText),
            NotificationType.POSTING_WITH_MENTION)
                           .withReceivers(toReceivers(addedMentionedPersons))
                           .withTimestamp(eventReceivedAt)
                           .withLocalizedText(localizedText)
                           .withLocalizedTitle(localizedTitle)
                           .withTargetId(item.getId().asString())
                           .withPayload(app.getSimpleName())
                           .build();
    }

    /**
     * Edits trigger only mention notifications and only for workstream parents; other parent types
     * end without a log or a notification. Actor and tenant come from the comment's editor, not
     * its author.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onCommentUpdatedEvent(final CommentUpdatedEvent event) {
        _notificationThreadPool.execute(() -> {
            final DBComment comment = event.getComment();
            final ItemId parentId = comment.getParentId();
            final CommentId commentId = comment.getId();

            final PersonId editorId = comment.getEditorId();
            final DBPerson editor = _personService.getPersonByIdNotNull(editorId);
            final TenantId tenantId = _authorizationContextProvider.getAuthorizationContextForUser(editorId)
                                                                   .getTenantId();

            // Unlike the create handler, drive-document comments are not handled here at all.
            if (parentId.getType() == ItemType.WORKSTREAM_MESSAGE) {
                final WorkstreamItem item = (WorkstreamItem) _itemService.getById(parentId);
                if (item == null) {
                    LOG.warn(
                        "Invalid parent id {} for comment {}. Can't send notifications for edited comment with incorrect parent id.",
                        parentId,
                        commentId);
                    return;
                }
                dispatchNotification(createMentionedInWorkstreamCommentNotification(
                    tenantId,
                    editor,
                    item,
                    commentId,
                    event.getAddedMentionedPersons()));
            }
        });
    }

    /**
     * Obtains the person-independent authorization context and wraps the excluded ids in an
     * ImmutableSet, which rejects null, so a null excluded id throws NullPointerException.
     */
    @Nonnull
    private ImmutableSet<PersonId> getSubscribers(
        final ItemId itemId,
        final boolean includeInheritedSubscribers,
        final PersonId... excludedPersonIds) {
        final PersonIndependentAuthorizationContext authCtx =
            _authorizationContextProvider.getPersonIndependentAuthorizationContext();
        return getSubscribers(authCtx, itemId, includeInheritedSubscribers, ImmutableSet.copyOf(excludedPersonIds));
    }

    /**
     * Takes the subscriber entries that LikeService allows for the item, keyed by person and
     * already without the excluded ids. With includeInheritedSubscribers false, only entries whose
     * value's id equals itemId are kept; with true, every entry counts. A person with several
     * entries appears once, since the result is a set.
     */
    @Nonnull
    private ImmutableSet<PersonId> getSubscribers(
        final PersonIndependentAuthorizationContext authCtx,
        final ItemId itemId,
        final boolean includeInheritedSubscribers,
        final ImmutableSet<PersonId> excludedPersonIds) {
        return _likeService.getAllowedInheritedMailSubscribers(authCtx, itemId, excludedPersonIds)
                           .entries()
                           .stream()
                           .filter(
                               entry -> includeInheritedSubscribers
                                        || entry.getValue().getId().equals(itemId))
                           .map(Map.Entry::getKey)
                           .collect(ImmutableSet.toImmutableSet());
    }

    /**
     * Collects the direct subscribers of every entity linked from the child, minus the excluded
     * ids, then keeps only those that authCtx.groupByAllowed puts in the TRUE group for the action
     * on the child. Example: links to P1 with A and B and to P2 with B and C, author A excluded,
     * give B and C; if C may not read the child's details, only B remains. A child with no links
     * gives no candidates.
     */
    @Nonnull
    private ImmutableSet<PersonId> getParentEntitiesSubscriberWithAllowedAction(
        final DBEntity childEntity,
        final Action allowedAction,
        final PersonId... excludedPersonIds) {
        final PersonIndependentAuthorizationContext authCtx =
            _authorizationContextProvider.getPersonIndependentAuthorizationContext();
        // Built once and reused for every linked entity instead of copying the varargs for each
        // call.
        final ImmutableSet<PersonId> excludedPersonIdsSet = ImmutableSet.copyOf(excludedPersonIds);

        final ImmutableSet.Builder<PersonId> parentEntitiesSubscribersBuilder = ImmutableSet.builder();
        for (final DBEntityLink entityLink : childEntity.getLinkedEntities()) {
            final EntityId parentId = entityLink.getLinkedEntityId();
            // The same context is passed to each call, so all linked entities are queried under
            // one authorization context.
            parentEntitiesSubscribersBuilder.addAll(getSubscribers(authCtx, parentId, false, excludedPersonIdsSet));
        }

        // The permission is checked on the child, not on the parents, so subscribing to a parent
        // alone is not enough to be notified.
        return authCtx.groupByAllowed(childEntity.getId(), allowedAction, parentEntitiesSubscribersBuilder.build())
                      .get(Boolean.TRUE);
    }

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onNewMicroblogPostingPublished(final MicroblogPostingPublishedEvent event) {
        _notificationThreadPool.execute(() -> {
            final WorkstreamMessageId messageId = event.getWorkstreamMessageId();
            // Cast without a type check, since the id is a WorkstreamMessageId; a null result
            // means the posting could not be found.
            final WorkstreamItem item = (WorkstreamItem) _itemService.getById(messageId);
            if (item == null) {
                LOG.warn(
                    "Invalid workstream message id {}. Can't send new microblog posting notification with incorrect workstream message id.",
                    messageId);
                return;
            }
            // The author comes from the stored message rather than from the event, converted to a
            // PersonId.
            final PersonId authorId = item.getMessage().getAuthorId().asPersonId();
            final DBPerson author = _personService.getPersonByIdNotNull(authorId);
            final DBWorkstreamMessage message = item.getMessage();
            final ItemId originId = message.getOriginItemId();
            // Both notifications need an entity origin, so a posting with any other origin is
            // logged and nothing is sent.
            if (originId.getType() != ItemType.ENTITY) {
                LOG.warn(
                    "Invalid parent type {} for workstream item {}. Can't send new microblog posting notification with incorrect parent type.",
                    originId.getType(),
                    messageId);
                return;
            }
            // Entity, tenant, app and the messages map are resolved once here and shared by the
            // two builders that follow.
            final DBEntity entity = _entityService.getByIdNotNull((EntityId) originId);
            final TenantId tenantId = entity.getTenantId();
            final CoreApp app = _entityService.getAppForEntityType(entity.getType());
            final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();

            // Both notifications are built before either is sent, so a failure while building the
            // second stops the first from being dispatched as well.
            final Notification newPostingNotification = createNewPostingOnSubscribedEntityNotification(
                messageId,
                author,
                tenantId,
                message,
                entity,
                app,
                allServerLocalizedMessages);
            final Notification mentionedInPostingNotification = createMentionedInPostingNotification(
                item,
                author,
                tenantId,
                message,
                entity,
                app,
                event.getMentionedPersons(),
                allServerLocalizedMessages);
            // Sent in this order; a mentioned person who also subscribes receives both
            // notifications, and a null one is skipped.
            dispatchNotification(newPostingNotification);
            dispatchNotification(mentionedInPostingNotification);
        });
    }

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onMicroblogPostingUpdated(final MicroblogPostingUpdatedEvent event) {
        // Checked on the event bus thread before anything is queued, so edits that add no mentions
        // never reach the pool.
        if (event.getAddedMentionedPersons().isEmpty()) {
            return;
        }
        _notificationThreadPool.execute(() -> {
            final WorkstreamMessageId messageId = event.getWorkstreamMessageId();
            final WorkstreamItem item = (WorkstreamItem) _itemService.getById(messageId);
            if (item == null) {
                LOG.warn(
                    "Invalid workstream message id {}. Can't send updated microblog posting notification with incorrect workstream message id.",
                    messageId);
                return;
            }
            // The editor, not the posting's author, is the actor named in the mention text.
            final PersonId editorId = event.getEditorPersonId();
            final DBWorkstreamMessage message = item.getMessage();
            final ItemId originId = message.getOriginItemId();
            if (originId.getType() != ItemType.ENTITY) {
                LOG.warn(
                    "Invalid parent type {} for workstream item {}. Can't send updated microblog posting notification with incorrect parent type.",
                    originId.getType(),
                    messageId);
                return;
            }
            final DBEntity entity = _entityService.getByIdNotNull((EntityId) originId);
            final TenantId tenantId = entity.getTenantId();
            final CoreApp app = _entityService.getAppForEntityType(entity.getType());
            final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();

            // The editor is loaded inline, after the posting and entity lookups have succeeded.
            final Notification mentionedInPostingNotification = createMentionedInPostingNotification(
                item,
                _personService.getPersonByIdNotNull(editorId),
                tenantId,
                message,
                entity,
                app,
                event.getAddedMentionedPersons(),
                allServerLocalizedMessages);
            dispatchNotification(mentionedInPostingNotification);
        });
    }

    /**
     * Takes entity, app and messages from the caller so the publish handler can share its lookups
     * between two notifications. It returns null when no one is mentioned.
     */
    @CheckForNull
    private Notification createMentionedInPostingNotification(
        final WorkstreamItem item,
        final DBPerson actor,
        final TenantId tenantId,
        final DBWorkstreamMessage message,
        final DBEntity entity,
        final CoreApp app,
        final ImmutableSet<PersonId> addedMentionedPersons,
        final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages) {
        final Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        // Here the clock is read before the check, so the timestamp is taken even when null is
        // returned.
        if (addedMentionedPersons.isEmpty()) {
            return null;
        }
        // entity.getType() is called again for each locale inside the lambdas instead of once up
        // front.
        final Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            i18nMsg -> i18nMsg.notificationCenterEntityMessages(entity.getType())
                              .mentionedInPostingText(
                                  actor.getFullName(),
                                  entity.getType(),
                                  entity.getName(),
                                  getMicroblogTitle(message)));
        final Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            i18nMsg -> i18nMsg.notificationCenterEntityMessages(entity.getType())
                              .mentionedInPostingTitle(
                                  entity.getName(),
                                  getMicroblogTitle(message)));
        final Notification mentionedInPostingNotification = Notification.builder(
            tenantId.getId(),
            app.getAppId().getId(),
            getDefaultTranslation(localizedTitle),
            getDefaultTranslation(localizedText),
            NotificationType.POSTING_WITH_MENTION)
                                                                        .withReceivers(
                                                                            toReceivers(
                                                                                addedMentionedPersons))
                                                                        .withTimestamp(eventReceivedAt)
                                                                        .withLocalizedText(localizedText)
                                                                        .withLocalizedTitle(localizedTitle)
                                                                        .withTargetId(item.getId().asString())
                                                                        .withPayload(app.getSimpleName())
                                                                        .build();
        return mentionedInPostingNotification;
    }

    /**
     * Notifies subscribers of a new posting, the author excluded; it returns null when nobody is
     * left. Target is the message id and payload the app's simple name.
     */
    @CheckForNull
    private Notification createNewPostingOnSubscribedEntityNotification(
        final WorkstreamMessageId messageId,
        final DBPerson author,
        final TenantId tenantId,
        final DBWorkstreamMessage message,
        final DBEntity entity,
        final CoreApp app,
        final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages) {
        final Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        // The true flag keeps every entry LikeService returns for the posting, not only those
        // whose value is the posting itself, unlike the comment notifications, which pass false.
        final ImmutableSet<PersonId> allRecipients = getSubscribers(messageId, true, author.getId());
        if (allRecipients.isEmpty()) {
            return null;
        }
        final Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            i18nMsg -> i18nMsg.notificationCenterEntityMessages(entity.getType())
                              .newPostingOnSubscribedEntityText(
                                  author.getFullName(),
                                  entity.getType(),
                                  entity.getName(),
                                  getMicroblogTitle(message)));
        final Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            i18nMsg -> i18nMsg.notificationCenterEntityMessages(entity.getType())
                              .newPostingOnSubscribedEntityTitle(
                                  entity.getName(),
                                  getMicroblogTitle(message)));
        return Notification.builder(
            tenantId.getId(),
            app.getAppId().getId(),
            getDefaultTranslation(localizedTitle),
            getDefaultTranslation(localizedText),
            NotificationType.POSTING_ON_SUBSCRIPTION)
                           .withReceivers(toReceivers(allRecipients))
                           .withTimestamp(eventReceivedAt)
                           .withLocalizedText(localizedText)
                           .withLocalizedTitle(localizedTitle)
                           .withTargetId(messageId.asString())
                           .withPayload(app.getSimpleName())
                           .build();
    }

    /**
     * Both dispatches run in the same task, one after the other; an exception from the first stops
     * the second, because nothing here catches it.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onEntityVersionPublished(final EntityVersionPublishedEvent e) {
        _notificationThreadPool.execute(() -> {
            dispatchNewVersionPublishedOnSubscriptionNotification(e);
            dispatchNewEntityPublishedOnParentSubscriptionNotification(e);
        });
    }

    /**
     * Notifies direct subscribers of the entity about a new major version, author excluded, with
     * the version's change message as secondary text. It dispatches itself instead of returning
     * the notification, so tests call it directly.
     */
    @VisibleForTesting
    void dispatchNewVersionPublishedOnSubscriptionNotification(final EntityVersionPublishedEvent e) {
        final Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        final EntityVersion entityVersion = e.getVersion();

        if (!EntityVersionType.MAJOR.equals(entityVersion.getVersionType())) {
            // only major releases are relevant for notifications
            return;
        }

        final EntityId entityId = entityVersion.getEntityId();
        final DBEntity dbEntity = _entityService.getByIdNotNull(entityId);
        final PersonId authorId = entityVersion.getAuthorId();
        // Subscribers are checked before the author is loaded, so when nobody subscribes no person
        // lookup happens.
        final ImmutableSet<PersonId> allRecipients = getSubscribers(entityId, false, authorId);
        if (allRecipients.isEmpty()) {
            return;
        }

        final TenantId tenantId = dbEntity.getTenantId();
        final EntityType entityType = dbEntity.getType();
        final CoreApp app = _entityService.getAppForEntityType(entityType);

        final DBPerson author = _personService.getPersonByIdNotNull(authorId);

        final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();

        final Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType)
                      .newSubscribedEntityVersionPublishedText(
                          author.getFullName(),
                          entityVersion.getVersionString(),
                          entityType,
                          dbEntity.getName()));
        final Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType).newSubscribedEntityVersionPublishedTitle());

        // The version string is part of the text, while the target is the entity only, without a
        // version payload.
        final Notification notification = Notification.builder(
            tenantId.getId(),
            app.getAppId().getId(),
            getDefaultTranslation(localizedTitle),
            getDefaultTranslation(localizedText),
            NotificationType.NEW_VERSION_PUBLISHED_ON_SUBSCRIPTION)
                                                      .withReceivers(toReceivers(allRecipients))
                                                      .withTimestamp(eventReceivedAt)
                                                      .withLocalizedText(localizedText)
                                                      .withLocalizedTitle(localizedTitle)
                                                      .withDefaultSecondaryText(entityVersion.getChangeMessage())
                                                      .withTargetId(entityId.toString())
                                                      .build();

        dispatchNotification(notification);
    }

    /**
     * Notifies subscribers of the entities the new entity links to, when the entity gets its first
     * major release. Receivers must be allowed ENTITY_READ_DETAILS on the new entity, and the
     * author is excluded.
     */
    @VisibleForTesting
    void dispatchNewEntityPublishedOnParentSubscriptionNotification(final EntityVersionPublishedEvent e) {
        final Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        final EntityVersion entityVersion = e.getVersion();

        // Exact string comparison: a major version 2.0.0, or one rendered as 1.0, returns here.
        if (!EntityVersionType.MAJOR.equals(entityVersion.getVersionType()) ||
            !"1.0.0".equals(entityVersion.getVersionString())) {
            // only the initial major release (1.0.0) is relevant
            return;
        }

        final PersonId authorId = entityVersion.getAuthorId();
        final EntityId entityId = entityVersion.getEntityId();
        // The tenant comes from the new entity itself, even though the receivers were found
        // through its linked entities.
        final DBEntity entity = _entityService.getByIdNotNull(entityId);
        final TenantId tenantId = entity.getTenantId();

        // Receivers come from the linked entities' direct subscribers, filtered by the
        // read-details permission on this child entity.
        final ImmutableSet<PersonId> allRecipients = getParentEntitiesSubscriberWithAllowedAction(
            entity,
            StaticEntityAction.ENTITY_READ_DETAILS,
            authorId);
        if (allRecipients.isEmpty()) {
            return;
        }

        final EntityType entityType = entity.getType();
        final CoreApp app = _entityService.getAppForEntityType(entityType);

        final DBPerson author = _personService.getPersonByIdNotNull(authorId);

        final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();

        final Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType)
                      .newEntityPublishedOnParentSubscriptionText(
                          author.getFullName(),
                          entityVersion.getVersionString(),
                          entityType,
                          entity.getName()));
        final Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType)
                      .newEntityPublishedOnParentSubscriptionTitle(entity.getName()));

        final Notification notification = Notification.builder(
            tenantId.getId(),
            app.getAppId().getId(),
            getDefaultTranslation(localizedTitle),
            getDefaultTranslation(localizedText),
            NotificationType.NEW_ENTITY_PUBLISHED_ON_PARENT_SUBSCRIPTION)
                                                      .withReceivers(toReceivers(allRecipients))
                                                      .withTimestamp(eventReceivedAt)
                                                      .withLocalizedText(localizedText)
                                                      .withLocalizedTitle(localizedTitle)
                                                      .withDefaultSecondaryText(entityVersion.getChangeMessage())
                                                      .withTargetId(entityId.toString())
                                                      .build();

        dispatchNotification(notification);
    }

    /**
     * Null means a builder decided there was nothing to send. Only AssertionError is caught and
     * logged along with the notification's toString; any other exception from the producer
     * propagates into the pool task.
     */
    private void dispatchNotification(@Nullable final Notification notification) {
        if (notification == null) {
            return;
        }
        try {
            _notificationProducer.dispatchNotification(notification);
        } catch (final AssertionError e) {
            LOG.warn("Malformed notification '{}'. Notification couldn't be dispatched.", notification);
        }
    }

    /**
     * Runs when the Spring context closes. shutdown() stops the pool from accepting new tasks, so
     * events that arrive afterwards are no longer turned into notifications. Queued tasks still
     * run during the wait.
     */
    @PreDestroy
    public void onShutdown() {
        _notificationThreadPool.shutdown();
        try {
            // give pending notifications some time, then force the shutdown
            if (!_notificationThreadPool.awaitTermination(THREADPOOL_SHUTDOWN_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                // After the timeout, running tasks are interrupted and the queued ones that never
                // started are dropped; the list shutdownNow returns is not used.
                _notificationThreadPool.shutdownNow();
            }
        } catch (final InterruptedException e) {
            // If this thread is interrupted while waiting, the pool is forced down at once instead
            // of waiting out the remaining time.
            _notificationThreadPool.shutdownNow();
        }
    }
}
