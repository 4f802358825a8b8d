/*
 * Turns entity membership events into default subscriptions and sends membership-related mails.
 * Event-bus handlers decide from the event flags and `Settings` whether inherited subscriptions
 * apply, then resolve the affected parent or child entities through `EntityChildrenService`. They
 * write the result in batches through `LikeWriteDataService`. The mail methods drop the sender and
 * persons who cannot log in, group the remaining recipients by language id, and send one mail per
 * group through `MailManager`; a send failure is logged and the next group still goes out. A
 * feedback mail model addressed to the entity's admins is also built here after an authorization
 * check.
 */
package de.braretix.onx.container.business.impl;

import static com.ellebex.toro.common.shared.util.ClientStringUtil.nullToEmpty;
import static com.google.common.collect.Sets.newHashSet;
import static de.braretix.onx.common.shared.util.UrlDetector.LinkToNewWindow.NEVER;
import static de.braretix.onx.mail.business.GlobalMailTemplateKeys.ENTITY;
import static de.braretix.onx.mail.business.GlobalMailTemplateKeys.ENTITY_URI;
import static de.braretix.onx.mail.business.GlobalMailTemplateKeys.MESSAGE;
import static de.braretix.onx.mail.business.GlobalMailTemplateKeys.MESSAGE_HTML;
import static de.braretix.onx.mail.business.GlobalMailTemplateKeys.SENDER;
import static de.braretix.onx.mail.business.GlobalMailTemplateKeys.STARTPAGE_URI;
import static de.braretix.onx.mail.business.GlobalMailTemplateKeys.SUBJECT;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.common.base.Predicates;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.server.util.HTMLEscaper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.common.shared.util.UrlDetector;
import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.business.EntityMemberNotificationService;
import de.braretix.onx.container.business.EntityMemberReadDataService;
import de.braretix.onx.container.business.EntityMemberReadWriteDataService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.events.EntityAdminChangedEvent;
import de.braretix.onx.container.business.events.EntityCreatedEvent;
import de.braretix.onx.container.business.events.EntityJoinRequestProcessedEvent;
import de.braretix.onx.container.business.events.EntityParentsChangedEvent;
import de.braretix.onx.container.business.events.NewMembershipEvent;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.EmailModel;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;
import de.braretix.onx.like.business.LikeWriteDataService;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionType;
import de.braretix.onx.mail.business.EMailTemplate;
import de.braretix.onx.mail.business.EntityJoinRequestAcceptedMailService;
import de.braretix.onx.mail.business.MailManager;
import de.braretix.onx.mail.business.MailTemplateContext;
import de.braretix.onx.mail.business.MailType;
import de.braretix.onx.mail.business.MultipartEMailTemplate;
import de.braretix.onx.mail.business.SendMailException;
import de.braretix.onx.mail.i18n.EntityMails;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.util.server.EncodingUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class EntityMemberNotificationServiceImpl
        implements ServerEventHandler,
        EntityMemberNotificationService {
    private static final Logger LOG = LoggerFactory.getLogger(EntityMemberNotificationServiceImpl.class);
    private final EntityService _entityService;
    private final MailManager _mailManager;
    private final I18nService _i18nService;
    private final PersonService _personService;
    private final ProfileTeaserService _profileTeaserService;
    private final EntityConfigService _entityConfig;
    private final EntityMemberReadWriteDataService _entityMemberReadWriteDataService;
    private final EntityMemberReadDataService _entityMemberReadDataService;
    private final EntityChildrenService _entityChildrenService;
    private final LikeWriteDataService _likeWriteDataService;
    /**
     * Feature flags read here gate every subscription handler, and the maximum direct message
     * length is also read from here.
     */
    private final Settings _settings;
    private final ServerUrlUtil _serverUrlUtil;
    private final EntityJoinRequestAcceptedMailService _entityJoinRequestAcceptedMailService;

    /**
     * Constructor injection; the `MailManager` bean is chosen by the qualifier name `mailManager`,
     * so a second `MailManager` bean in the context does not make wiring ambiguous.
     */
    @Autowired
    public EntityMemberNotificationServiceImpl(
            final EntityService entityService,
            @Qualifier("mailManager") final MailManager mailManager,
            final I18nService i18nService,
            final PersonService personService,
            final ProfileTeaserService profileTeaserService,
            final EntityConfigService entityConfig,
            EntityMemberReadWriteDataService entityMemberReadWriteDataService,
            final EntityMemberReadDataService entityMemberReadDataService,
            final EntityChildrenService entityChildrenService,
            final LikeWriteDataService likeWriteDataService,
            Settings settings,
            final ServerUrlUtil serverUrlUtil,
            final EntityJoinRequestAcceptedMailService entityJoinRequestAcceptedMailService) {
        _entityService = entityService;
        _mailManager = mailManager;
        _i18nService = i18nService;
        _personService = personService;
        _profileTeaserService = profileTeaserService;
        _entityConfig = entityConfig;
        _entityMemberReadWriteDataService = entityMemberReadWriteDataService;
        _entityMemberReadDataService = entityMemberReadDataService;
        _entityChildrenService = entityChildrenService;
        _likeWriteDataService = likeWriteDataService;
        _settings = settings;
        _serverUrlUtil = serverUrlUtil;
        _entityJoinRequestAcceptedMailService = entityJoinRequestAcceptedMailService;
    }

    @Subscribe
    public void onNewMembership(NewMembershipEvent e) {
        MemberChangeOptions membershipChangeOptions = e.getOptions();
        // Leaves subscriptions unchanged when the membership comes from creating the entity, when
        // the caller switched subscription updates off, or when the join setting is disabled;
        // `onEntityCreated` covers new entities through parent inheritance instead.
        if (membershipChangeOptions.isEntityCreation()
                || !membershipChangeOptions.isUpdateSubscriptions()
                || !_settings.getInheritedSubscriptionForMembersOnJoin()) {
            return;
        }
        EntityId entityId = e.getEntityId();
        // `get` on an `ImmutableSetMultimap` returns an empty set rather than null when the entity
        // has no member-inheriting children, so the emptiness check below is enough.
        ImmutableSet<EntityId> children = _entityChildrenService.getMemberInheritedEntityChildrenByParentIds(ImmutableSet.of(entityId))
                .get(entityId);
        // Skips the write call entirely when no child inherits members.
        if (!children.isEmpty()) {
            subscribeOnInheritedEntities(e.getPersonId(), children);
        }
    }

    @Subscribe
    public void onAdminChanged(EntityAdminChangedEvent e) {
        // Only an event that reports admin or co-admin status leads to subscriptions; any other
        // admin change leaves existing subscriptions as they are.
        if ((e.isAdmin() || e.isCoAdmin()) && _settings.getInheritedSubscriptionForAdminsOnJoin()) {
            EntityId entityId = e.getEntityId();
            ImmutableSet<EntityId> children = _entityChildrenService.getAdminInheritedEntityChildrenByParentIds(ImmutableSet.of(entityId))
                    .get(entityId);
            if (!children.isEmpty()) {
                subscribeOnInheritedEntities(e.getPersonId(), children);
            }
        }
    }

    /**
     * Runs concurrently with other events, so it must rely only on the final fields and the
     * services they hold.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void onEntityParentsChanged(EntityParentsChangedEvent e) {
        onEntityParentInheritanceChanged(
                e.getEntityId(),
                e.isAdminInheritanceChanged(),
                e.isMemberInheritanceChanged());
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onEntityCreated(EntityCreatedEvent e) {
        // A new entity counts as both admin and member inheritance changed, so each role kind
        // propagates if its own update setting is on.
        onEntityParentInheritanceChanged(e.getEntityId(), true, true);
    }

    /**
     * The two role kinds are checked independently, so one event can trigger two separate passes
     * over the entity tree.
     */
    private void onEntityParentInheritanceChanged(EntityId entityId, boolean adminInheritanceChanged, boolean memberInheritanceChanged) {
        if (adminInheritanceChanged && _settings.getInheritedSubscriptionForAdminsOnEntityUpdate()) {
            subscribeOnParentInheritanceConfigurationChanged(entityId, InheritsRole.INHERIT_ADMINS);
        }
        if (memberInheritanceChanged && _settings.getInheritedSubscriptionForMembersOnEntityUpdate()) {
            subscribeOnParentInheritanceConfigurationChanged(entityId, InheritsRole.INHERIT_MEMBERS);
        }
    }

    /**
     * Builds person → entities and inverts it, because the write service takes entity-keyed
     * multimaps. For example, person P with entities {A, B} becomes A→P, B→P.
     */
    private void subscribeOnInheritedEntities(PersonId personId, Set<EntityId> entities) {
        _likeWriteDataService.setSubscriptionStateAndType(
                ImmutableSetMultimap.<PersonId, EntityId> builder()
                        .putAll(personId, entities)
                        .build()
                        .inverse(),
                SubscriptionState.SUBSCRIBED,
                SubscriptionType.DEFAULT,
                false);
    }

    /**
     * Subscribes every person who holds the inherited role in a bequeathing parent of the base
     * entity to the base entity and all of its inheriting children. For example, parent X with
     * admins {p1, p2}, and base E whose child C inherits admins: both p1 and p2 become subscribed
     * to E and to C.
     */
    private void subscribeOnParentInheritanceConfigurationChanged(EntityId baseEntityId, InheritsRole inheritsRole) {
        ImmutableSet<EntityId> baseSet = ImmutableSet.of(baseEntityId);
        // parent collections
        ImmutableSetMultimap<EntityId, EntityId> bequeathingEntityParentsByChildIds = _entityChildrenService.getBequeathingEntityParentsByChildIds(baseSet, inheritsRole);
        ImmutableSetMultimap<EntityId, EntityId> inheritedEntityChildrenByParentIds = _entityChildrenService.getInheritedEntityChildrenByParentIds(baseSet, null, inheritsRole);

        ImmutableSet<EntityId> parentEntities = ImmutableSet.copyOf(bequeathingEntityParentsByChildIds.values());
        // The base entity is added to the children, so it is subscribed as well as its
        // descendants.
        ImmutableSet<EntityId> childEntities = ImmutableSet.<EntityId> builder()
                .addAll(inheritedEntityChildrenByParentIds.values())
                .addAll(baseSet)
                .build();

        // All parents' members are read in one batched call rather than once per parent.
        ImmutableMultimap<EntityId, EntityMemberWithPerson> memberMapOfParents = _entityMemberReadDataService.getByEntityIds(parentEntities);

        // A set, so a person who holds the role in several parents is added only once.
        HashSet<PersonId> bequeathedMember = Sets.newHashSet();
        for (EntityId entityId : parentEntities) {
            // Only members whose roles match the inherited kind count; `getConcreteRoleSet` maps
            // admin inheritance to admin or co-admin and member inheritance to member rights.
            bequeathedMember.addAll(
                    EntityMemberUtil.transformToPersonIdSet(
                            EntityMemberUtil.filterByRoles(memberMapOfParents.get(entityId), getConcreteRoleSet(inheritsRole))));
        }
        // One write per child entity; when no parent member qualifies, each call still happens
        // with an empty multimap.
        for (EntityId entityId : childEntities) {
            _likeWriteDataService.setSubscriptionStateAndType(
                    ImmutableSetMultimap.<EntityId, PersonId> builder()
                            .putAll(entityId, bequeathedMember)
                            .build(),
                    SubscriptionState.SUBSCRIBED,
                    SubscriptionType.DEFAULT,
                    false);
        }
    }

    @Nonnull
    private ImmutableSet<EntityMemberRole> getConcreteRoleSet(InheritsRole inheritsRole) {
        // Any `InheritsRole` value other than the two handled cases maps to an empty role set.
        switch (inheritsRole) {
        case INHERIT_ADMINS:
            return EntityMemberRoles.ADMIN_OR_COADMIN;
        case INHERIT_MEMBERS:
            return EntityMemberRoles.HAS_MEMBER_RIGHTS;
        default:
            return ImmutableSet.of();
        }
    }

    @Subscribe
    public void onEntityJoinRequestProcessed(EntityJoinRequestProcessedEvent event) {
        // The event itself decides whether any mail is wanted; without that flag nothing, not even
        // the person lookups, happens.
        if (!event.isSendMailNotification()) {
            return;
        }
        // The requester is the mail receiver and the processing admin is the sender; all three
        // records are loaded before the acceptance check, so they are read for rejections too.
        final DBPerson person = _personService.getPersonByIdNotNull(event.getRequesterId());
        final DBPerson sender = _personService.getPersonByIdNotNull(event.getAdminId());
        final DBEntity entity = _entityService.getByIdNotNull(event.getEntityId());
        // Only an accepted request produces a mail here; a rejection sends nothing.
        if (event.isAccepted()) {
            _entityJoinRequestAcceptedMailService.sendJoinRequestAcceptedMail(sender, person, entity);
        }
    }

    @Override
    public void sendMembersNotifyMail(
            final MailTemplateContext context,
            final DBPerson sender,
            final DBEntity entity,
            Set<PersonId> receivers,
            final MailType mailType,
            final MailI18nResolver i18nResolver) {
        // The sender never receives their own notification, even if listed in `receivers`.
        final ImmutableSet<PersonId> filteredReceivers = FluentIterable
                .from(receivers)
                .filter(Predicates.not(Predicates.equalTo(sender.getId())))
                .toSet();
        // Ids with no person record are simply absent from the map and are skipped.
        final Map<PersonId, DBPerson> receiversMap =
                _personService
                        .getPersonsByIds(filteredReceivers);
        Multimap<String, DBPerson> receiverEmailsGroupByLocale = ArrayListMultimap.<String, DBPerson> create();
        for (DBPerson p : receiversMap.values()) {
            // Persons who cannot log in are left out; grouping by language id lets each mail be
            // localized once per language.
            if (p.canLogin()) {
                receiverEmailsGroupByLocale.put(p.getLanguageId(), p);
            }
        }
        // The same context instance is reused for every language group; its start page URI and
        // language-dependent attributes are overwritten on each pass.
        context.put(SENDER, sender);
        context.put(ENTITY, entity);
        final String domain = _serverUrlUtil.getHtmlClientBaseUrl();
        for (final Entry<String, Collection<DBPerson>> entry : receiverEmailsGroupByLocale.asMap().entrySet()) {
            final String locale = entry.getKey();
            final Collection<DBPerson> persons = entry.getValue();
            // For base URL B and language de this yields `B?&locale=de#start`.
            context.put(STARTPAGE_URI, domain + "?&locale=" + locale + "#start");
            // The resolver adds the language-specific context attributes before the template is
            // built, and the subject comes from the same resolver for that language.
            i18nResolver.addI18nDependedContextAttribute(locale, context);
            final EMailTemplate email = new EMailTemplate(
                    mailType,
                    entity.getType(),
                    context,
                    i18nResolver.getSubject(locale),
                    persons);
            // A failed send is logged with its recipients and the loop continues, so other
            // language groups still receive their mail and the caller sees no exception.
            try {
                _mailManager.sendMail(email);
            } catch (final SendMailException e) {
                LOG.error("Failed to send notification to:" + e.getRecipients());
            }
        }
    }

    @Override
    public void sendMessageToEntityMembers(
            final PersonId senderId,
            final EntityId entityId,
            final ImmutableSet<EntityMemberRole> toMemberOfRoles,
            final String subject,
            final String message,
            final String language) {
        // Rejects a null or empty role set up front with a `ServiceException`, before any lookups.
        if (CollectionUtil.isEmpty(toMemberOfRoles)) {
            throw new ServiceException("Set of target EntityMemberRoles must not be null/empty");
        }
        final DBEntity entity = _entityService.getByIdNotNull(entityId);
        final DBPerson sender = _personService.getPersonByIdNotNull(senderId);
        // Narrows the entity's members to those holding one of the requested roles.
        final Iterable<EntityMemberWithPerson> recipients =
                EntityMemberUtil.filterByRoles(
                        _entityMemberReadWriteDataService.getEntityMemberByEntityId(entityId),
                        toMemberOfRoles);

        // filter members
        final Set<PersonId> participantsIds = newHashSet();
        for (final EntityMember member : recipients) {
            participantsIds.add(member.getPersonId());
        }
        // Removes the sender from the recipients; the sender instead gets a separate confirmation
        // below.
        participantsIds.remove(senderId);
        final Map<PersonId, DBPerson> persons = _personService.getPersonsByIds(participantsIds);
        // Keeps only persons that were found and are active; this filtered count is what the
        // sender's confirmation reports.
        final Map<PersonId, DBPerson> filteredMembers = Maps.filterValues(persons, (@Nullable DBPerson person) -> {
            if (person == null) {
                return false;
            }
            return person.isActive();
        });

        sendMessageTo(sender, filteredMembers, entity, subject, message);

        final EntityMessages entityMessages =
                _i18nService.getEntityMessagesByEntityType(entity.getType(), language);
        // Confirmation text with the entity name, the number of active recipients, and the message
        // shortened with dots to the configured maximum length. The count can exceed the number of
        // mails actually sent, because e-mail opt-out and the login check are applied later.
        final String text = entityMessages.entityMessageText(entity.getName(), filteredMembers.size(),
                StringUtil.limitStringWithDots(
                        message, _settings.getMaxDirectMessageLength()));
        // The confirmation goes through the same path, so a sender with e-mail notifications
        // disabled or unable to log in gets no confirmation.
        sendMessageTo(sender, ImmutableMap.of(sender.getId(), sender), entity, subject, text);
    }

    private void sendMessageTo(
            final DBPerson sender,
            final Map<PersonId, DBPerson> members,
            final DBEntity entity,
            final String subject,
            final String message) {
        // Only persons with e-mail notifications enabled are mailed; if there are none, the method
        // returns before building any context.
        final Set<PersonId> mailRecipients = _personService.getEmailNotificationEnabledPersons(members.keySet());
        if (mailRecipients.isEmpty()) {
            return;
        }

        // group by language
        Multimap<String, DBPerson> emailsGroupByLocale = ArrayListMultimap.<String, DBPerson> create();
        for (PersonId recipientId : mailRecipients) {
            final DBPerson recipient = members.get(recipientId);
            // Guards against ids missing from `members` and drops persons who cannot log in before
            // grouping them by language id.
            if (recipient != null && recipient.canLogin()) {
                emailsGroupByLocale.put(recipient.getLanguageId(), recipient);
            }
        }
        final MailTemplateContext context = new MailTemplateContext();
        context.put(MESSAGE, message);
        // HTML body: the message is escaped first so user text cannot inject markup, then URLs
        // become anchor tags, then newlines become `<br />`. A null message becomes empty here,
        // while the plain `MESSAGE` value is stored as given.
        context.put(MESSAGE_HTML, UrlDetector
                .addAnchorTagsUnsafe(HTMLEscaper.escape(nullToEmpty(message)), 9999999, NEVER, null, null)
                .replaceAll("\n", "<br />"));
        context.put(SUBJECT, subject);
        context.put(ENTITY, entity);
        context.put(SENDER, sender);
        final String domain = _serverUrlUtil.getHtmlClientBaseUrl();
        // For base URL B and entity id 42 the link is `B?#entity.42`.
        final String link = domain + "?#entity." + entity.getId().getId();
        context.put(ENTITY_URI, link);

        // send emails by group
        for (Entry<String, Collection<DBPerson>> e : emailsGroupByLocale.asMap().entrySet()) {
            // The same context feeds both the text and HTML parts, and every language group gets
            // the same subject; grouping only splits the send into one mail per language.
            final MultipartEMailTemplate email = new MultipartEMailTemplate(
                    entity.getType(),
                    MailType.MESSAGE_ENTITY,
                    MailType.MESSAGE_ENTITY_HTML,
                    context,
                    context,
                    subject,
                    e.getValue());
            // A failure is logged with the group's recipients and the exception, and the remaining
            // groups are still sent.
            try {
                _mailManager.sendMail(email);
            } catch (SendMailException se) {
                LOG.error("couldn't send message to " + e.getValue(), se);
            }
        }
    }

    @Override
    public EmailModel getEmailModelForFeedbackEmailToAdmins(
            AuthorizationCheckContextWithUserId authorizationContext,
            EntityId entityId) {
        // The feedback permission is checked before the entity or any profile is loaded.
        authorizationContext.check(entityId, StaticEntityAction.ENTITY_SEND_FEEDBACK);
        final DBEntity entity = _entityService.getByIdNotNull(entityId);
        final EntityMessages entityMessages = _i18nService.getEntityMessagesByEntityType(entity.getType(), authorizationContext.getLocale());
        final BasicConstants basicConstants = _i18nService.createProxy(BasicConstants.class, authorizationContext.getLocale());

        final PersonId personId = authorizationContext.getUserId();
        // The requesting user's teaser is resolved through the profile service and passed through
        // `InvalidIdServiceException.check` before its full name is used in the subject and body.
        final String userFullname = InvalidIdServiceException.check(
                _profileTeaserService.getPersonTeaserById(personId, authorizationContext)).getFullName();

        final String entityOverviewUrl = UrlUtil.getEntityOverviewUrl(entity,
                _serverUrlUtil.getHtmlClientBaseUrl());

        final EmailModel emailModel = new EmailModel();
        // Participants are plain addresses; only the subject and body are passed through
        // `encodeURI`.
        emailModel.setParticipants(getParticipantForFeedbackEmailToAdmins(entityId));
        emailModel.setSubject(EncodingUtil.encodeURI(entityMessages.feedbackEmailToAdminsSubject(userFullname,
                entity.getName())));
        emailModel.setBody(EncodingUtil.encodeURI(entityMessages.feedbackEmailToAdminsBody(userFullname, entity.getName(),
                entityId.getId(),
                entityOverviewUrl)));
        return emailModel;
    }

    @Nonnull
    private ImmutableList<String> getParticipantForFeedbackEmailToAdmins(EntityId entityId) {
        // Collects the distinct person ids of the entity's admins and co-admins.
        final Set<PersonId> recipientIds = FluentIterable.from(
                _entityMemberReadWriteDataService.getEntityMemberByEntityId(entityId))
                .filter(EntityMemberUtil.composeRoleFilterPredicate(EntityMemberRoles.ADMIN_OR_COADMIN))
                .transform(EntityMember.GET_PERSON_ID)
                .toSet();
        // Persons without a record are dropped by the lookup; the rest are sorted by short name,
        // with null short names last, so the address order is stable.
        final List<DBPerson> recipients = Ordering.natural()
                .nullsLast()
                .onResultOf(DBPerson.TO_SHORTNAME)
                .sortedCopy(_personService.getPersonsByIds(recipientIds).values());
        // Maps each person to an e-mail address, drops null addresses, and keeps the sorted order.
        return FluentIterable.from(recipients)
                .transform(DBPerson.TO_EMAIL)
                .filter(Predicates.notNull())
                .toList();
    }

    @SuppressWarnings("null")
    @Nonnull
    private String getMailSubject(
            ImmutableSet<EntityMemberRole> newRoles,
            EntityMails entityMails,
            String name) {
        // The checks run in a fixed order, so a role set matching several cases gets the first
        // one: member before undecided, before invitation, rejection and join request. An
        // invitation throws `UnsupportedOperationException`, and a set matching none of them gets
        // the "status removed" subject.
        if (EntityMemberRoles.isMember(newRoles)) {
            return entityMails.mailSubjectParticipantList(name);
        } else if (EntityMemberRoles.isUndecided(newRoles)) {
            return entityMails.mailSubjectUndecidedList(name);
        } else if (EntityMemberRoles.hasInvitation(newRoles)) {
            throw new UnsupportedOperationException("invitations mails are handled other ways");
        } else if (EntityMemberRoles.hasRejected(newRoles)) {
            return entityMails.mailSubjectRejectorList(name);
        } else if (EntityMemberRoles.hasSentJoinRequest(newRoles)) {
            return entityMails.mailSubjectRequesterList(name);
        } else {
            return entityMails.mailSubjectMemberStatusRemoved(name);
        }
    }
}
